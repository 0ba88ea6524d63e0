/*
 * Base for the Robolectric game tests. Before each test, resetStatics puts the static fields of
 * the app and SDK classes back. launch builds and sets up a fresh UnityPlayerNativeActivity and
 * drains the main looper, and game keeps its controller for lifecycle steps. Helpers edit the
 * app's meta-data and trap System.exit.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.dataeye.DCAgent;
import com.gzxiangwan.EGLightSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import fly.fish.aidl.OutFace;
import fly.fish.othersdk.Xwan2SDK;

import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches the game as Android does; the app's statics are put back before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Keeps each non-final static field's value as first seen. Being static, it outlives the
	 * per-test instances, so the first test's values are the baseline every later test returns to.
	 */
	private static final Map<Field, Object> initial = new HashMap<>();
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<UnityPlayerNativeActivity> game;

	@Before
	public void resetStatics() throws IllegalAccessException {
		for (Class<?> type : new Class<?>[] { UnityPlayerNativeActivity.class, OutFace.class,
				Xwan2SDK.class, EGLightSDK.class, UnityPlayer.class, DCAgent.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					field.setAccessible(true);
					Object value = field.get(null);
					// Collections are emptied in place even when final, so recorded lists start
					// empty. Other final fields are left as they are.
					if (value instanceof Collection) {
						((Collection<?>) value).clear();
					} else if (Modifier.isFinal(field.getModifiers())) {
						continue;
					} else if (initial.containsKey(field)) {
						field.set(null, initial.get(field));
					} else {
						initial.put(field, value);
					}
				}
			}
		}
		// showLog is switched on after the reset because tests read logged lines.
		UnityPlayerNativeActivity.showLog = true;
	}

	protected UnityPlayerNativeActivity launch() {
		game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		idle();
		return game.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected Bundle metaData() {
		return shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	protected void setChannel(String channel) {
		metaData().putString("DC_CHANNEL", channel);
	}

	/** Runs the call with System.exit trapped, and checks that it was reached. */
	protected static void assertExits(ThrowingRunnable call) {
		// checkPermission allows everything, so only exit is blocked. The SecurityException from
		// checkExit ends the call, and assertThrows fails if none comes. finally removes the
		// manager even when that check fails.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			assertThrows(SecurityException.class, call);
		} finally {
			System.setSecurityManager(null);
		}
	}
}

/*
 * Robolectric tests for the SDK path. UnityPlayerNativeActivity's static Sdk methods go through
 * OutFace to Xwan2SDK and EGLightSDK. Results are read from UnityPlayer.messages, the xxsg log,
 * EGLightSDK.calls, shared preferences and the FlyFishSDK callback. ROLE is the role JSON shared
 * by the submission, payment and quit tests.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.gzxiangwan.EGLightSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fly.fish.aidl.OutFace;
import fly.fish.othersdk.Xwan2SDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 3 to 8 and 19: the game through OutFace, Xwan2SDK and the vendor's SDK. */
public class SdkJobsTest extends GameTest {
	private static final String ROLE =
			"{\"roleId\":\"7\",\"roleName\":\"Liu\",\"serverId\":\"1\",\"serverName\":\"S1\"}";

	/**
	 * True when any line logged under the xxsg tag equals message exactly.
	 */
	private boolean logged(String message) {
		return ShadowLog.getLogsForTag("xxsg").stream().anyMatch(log -> log.msg.equals(message));
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void launchSetsUpTheSdkOnce() {
		UnityPlayerNativeActivity activity = launch();
		assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Both the launch set-up callback and initback log code 0.
		assertTrue(logged("out.outInitLaunch::callback: 0"));
		assertTrue(logged("initback: 0"));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler()
				instanceof UnityPlayerNativeActivity.MyCrashHandler);

		// A second activity stays open, and a configuration change does not repeat init, so init
		// appears once across both activities.
		UnityPlayerNativeActivity second =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		idle();
		assertFalse(second.isFinishing());
		second.onConfigurationChanged(new Configuration());
		assertEquals(1, Collections.frequency(EGLightSDK.calls, "init"));
	}

	@Test
	public void channelsDelayOrRefuseTheLaunch() {
		// Under "a-mzw", init is held back for 2000 ms. Under "a-uc", create finishes a second
		// activity before any engine view is made.
		setChannel("a-mzw");
		launch();
		assertFalse(EGLightSDK.calls.contains("init"));
		idleFor(2000);
		assertTrue(EGLightSDK.calls.contains("init"));

		setChannel("a-uc");
		ActivityController<UnityPlayerNativeActivity> second =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).create();
		assertTrue(second.get().isFinishing());
		assertNull(second.get().mUnityPlayer);
	}

	@Test
	public void loginSendsTokenAndOpenId() throws Exception {
		launch();
		UnityPlayerNativeActivity.SdkLogin();
		idle();
		SharedPreferences login = prefs("xwan2_login");
		// Success sends the access token and open id saved in the xwan2_login preferences, joined
		// by "|".
		assertEquals(Arrays.asList("InitialUI SdkLoginSuccess " + login.getString("accessToken", "")
				+ "|" + login.getString("openId", "")), UnityPlayer.messages);
	}

	@Test
	public void loginWithoutNetworkFails() throws Exception {
		launch();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, login fails with code 2 and a toast, and never reaches the vendor's login.
		shadowOf(cm).setActiveNetworkInfo(null);
		UnityPlayerNativeActivity.SdkLogin();
		idle();
		assertEquals(Arrays.asList("InitialUI SdkLoginFail 2"), UnityPlayer.messages);
		assertEquals("网络异常，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertFalse(EGLightSDK.calls.contains("login"));
	}

	@Test
	public void logoutFailsTheLoginAndRestartsOnceInGame() throws Exception {
		UnityPlayerNativeActivity activity = launch();
		UnityPlayerNativeActivity.SdkLogin();
		idle();
		// A logout before entering the game fails the login and clears the saved login, with no
		// exit. Once SetIsEnterGame has run, a logout leads to System.exit within 200 ms.
		Xwan2SDK.logout(activity);
		assertEquals("InitialUI SdkLoginFail 2", UnityPlayer.messages.get(1));
		assertTrue(prefs("xwan2_login").getAll().isEmpty());
		idleFor(200);

		UnityPlayerNativeActivity.SetIsEnterGame();
		Xwan2SDK.logout(activity);
		assertExits(() -> idleFor(200));
	}

	@Test
	public void payAnswersUnpaidThenPaidAndForgetsTheOrder() throws Exception {
		launch();
		List<String> paybacks = new ArrayList<>();
		OutFace.FlyFishSDK gameCallback = OutFace.sdkCallback;
		// The proxy records status, price and order id of each payback, then passes the call to
		// the game's callback so the game still receives it.
		OutFace.sdkCallback = (OutFace.FlyFishSDK) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OutFace.FlyFishSDK.class }, (proxy, method, args) -> {
					if (method.getName().equals("payback")) {
						paybacks.add(args[1] + " " + args[2] + " " + args[4]);
					}
					return method.invoke(gameCallback, args);
				});
		// By default the payment is answered unpaid, status 1, and the stored order is removed.
		UnityPlayerNativeActivity.SdkPay("1", "Gold", "6", "order-1", "http://localhost/notify");
		idle();
		assertEquals(Arrays.asList("1 6 order-1"), paybacks);
		assertTrue(prefs("xwan2_order").getAll().isEmpty());

		// within 3 s a second call is dropped; after them it is taken
		UnityPlayerNativeActivity.SdkPay("1", "Gold", "6", "order-2", "");
		idle();
		// Moving lastClickTime back 3001 ms lets the next call past the 3 s guard. setPays(true)
		// makes it answer paid, status 0, and order-2 never appears.
		UnityPlayerNativeActivity.lastClickTime -= 3001;
		EGLightSDK.setPays(true);
		UnityPlayerNativeActivity.SdkPay("1", "Gold", "6", "order-3", "");
		idle();
		assertEquals(Arrays.asList("1 6 order-1", "0 6 order-3"), paybacks);
	}

	@Test(expected = NumberFormatException.class)
	public void payNeedsANumericUid() throws Exception {
		launch();
		UnityPlayerNativeActivity.SdkPay("player", "Gold", "6", "order-1", "");
		idle();
	}

	@Test
	public void orderLeftFromAnEarlierRunIsReportedUnpaid() {
		// An order saved before launch is reported unpaid at launch, then removed.
		prefs("xwan2_order").edit().putString("old-1", "6").commit();
		launch();
		assertTrue(logged("payback: 1"));
		assertTrue(prefs("xwan2_order").getAll().isEmpty());
	}

	@Test
	public void submittedRoleGoesToTheSdkAndWithPayments() throws Exception {
		launch();
		UnityPlayerNativeActivity.SdkSubmitUserInfo(ROLE);
		UnityPlayerNativeActivity.SdkPay("1", "Gold", "6", "order-1", "");
		idle();
		// The role's id, name and server go to the vendor, and the submitted name travels with the
		// later payment.
		assertTrue(EGLightSDK.calls.contains("role 7 Liu 1 S1"));
		assertTrue(EGLightSDK.calls.contains("pay order-1 6 Gold Liu"));
	}

	@Test
	public void quitFinishesAfterTheSdkExit() {
		UnityPlayerNativeActivity activity = launch();
		UnityPlayerNativeActivity.SdkRequestQuit();
		idle();
		assertTrue(EGLightSDK.calls.contains("exit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qihooQuitSubmitsTheCachedRoleAndFinishes() {
		setChannel("a-qihoo");
		UnityPlayerNativeActivity activity = launch();
		// Under "a-qihoo", quitting submits the cached role first. The finish happens only once
		// the looper runs.
		UnityPlayerNativeActivity.SdkSubmitCachedUserInfo(ROLE);
		UnityPlayerNativeActivity.SdkRequestQuit();
		assertFalse(activity.isFinishing());
		idle();
		assertTrue(EGLightSDK.calls.contains("role 7 Liu 1 S1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitBoxIsToldAtLaunchOnlyOnceSoundIsReady() throws Exception {
		launch();
		assertTrue(UnityPlayer.messages.isEmpty());
		UnityPlayerNativeActivity.CheckHasExitBox();
		assertEquals(Arrays.asList("UISystem CheckExitBoxCallback 1"), UnityPlayer.messages);

		// resetStatics clears the sound flag. The exit-box answer is sent at launch only when
		// sound was ready beforehand; otherwise it waits for CheckHasExitBox.
		resetStatics();
		UnityPlayerNativeActivity.SoundSystemInitFinish();
		launch();
		assertTrue(UnityPlayer.messages.contains("UISystem CheckExitBoxCallback 1"));
	}

	@Test
	public void lifecycleReachesTheSdk() {
		launch();
		// Each lifecycle step reaches the vendor in order, except start and configuration change,
		// for which OutFace calls nothing.
		game.pause().stop().restart().start().resume().newIntent(new Intent());
		game.get().onActivityResult(0, 0, null);
		game.configurationChange(new Configuration());
		game.pause().stop().destroy();
		assertEquals(Arrays.asList("init", "onCreate", "onResume", "onPause", "onStop", "onRestart",
				"onResume", "onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy"),
				EGLightSDK.calls);
	}
}

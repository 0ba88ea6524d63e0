/*
 * Drives the game from the console. run builds and sets up the activity, then reads standard input
 * one line at a time and turns each line into a lifecycle step or a reflective call. After each
 * step, report drains the main looper and the counted background tasks, then prints any new
 * started activity, toast, dialog or finish. lastToast, lastDialog and finished keep report from
 * printing the same event twice.
 */
package com.go.SLGSanGuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches UnityPlayerNativeActivity under Robolectric as Android does, then plays the
 * Unity engine's part. Each line of standard input is a public method of the activity and its
 * arguments, separated by "|", or "pause" / "resume" for Android's lifecycle. Robolectric runs
 * only under JUnit, so main runs this class through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Toast lastToast;
	private AlertDialog lastDialog;
	private boolean finished;
	/**
	 * Counts AsyncTasks handed to the real pool that have not yet ended. It rises before the task
	 * is queued, so report never sees zero while a task is pending.
	 */
	private final AtomicInteger background = new AtomicInteger();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		UnityPlayerNativeActivity.showLog = true;
		// AsyncTasks run on a real thread; count them, to wait for them
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			background.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// Lowering the count in finally also covers a task that throws; without it,
					// report would wait forever.
					background.decrementAndGet();
				}
			});
		});
		ActivityController<UnityPlayerNativeActivity> game =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		report(game.get());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// The limit -1 keeps trailing empty fields, so "name|" splits into "name" and "",
			// passing an empty string as the argument. A blank line gives one empty word and is
			// skipped.
			String[] words = line.trim().split("\\|", -1);
			try {
				if ("pause".equals(words[0])) {
					game.pause();
				} else if ("resume".equals(words[0])) {
					game.resume();
				} else if (!words[0].isEmpty()) {
					call(game.get(), words);
				}
			} catch (Exception e) {
				// Reflection wraps the method's own exception, so its cause is printed when
				// present, and reading goes on with the next line.
				System.out.println("error " + (e.getCause() != null ? e.getCause() : e));
			}
			report(game.get());
		}
	}

	/** Calls the method of that name whose arguments fit; a Context argument is the game. */
	private void call(UnityPlayerNativeActivity activity, String[] words) throws Exception {
		for (Method method : UnityPlayerNativeActivity.class.getMethods()) {
			if (!method.getName().equals(words[0])) {
				continue;
			}
			List<Object> args = new ArrayList<Object>();
			int next = 1;
			// A Context parameter takes the activity and uses no word. Words for int, long and
			// boolean parameters are parsed, and any other type gets the raw string. A non-numeric
			// word for a number throws out of call, which ends the search through further
			// overloads.
			for (Class<?> type : method.getParameterTypes()) {
				if (type == Context.class) {
					args.add(activity);
				} else if (next < words.length) {
					String word = words[next++];
					args.add(type == int.class ? (Object) Integer.valueOf(word)
							: type == long.class ? (Object) Long.valueOf(word)
							: type == boolean.class ? (Object) Boolean.valueOf(word) : word);
				}
			}
			// A method matches only when every parameter got a value and every word was used. For
			// example, "name|a" against one String parameter ends with next 2, equal to the two
			// words. A method needing more or fewer words falls through to the next one of that
			// name.
			if (args.size() == method.getParameterCount() && next == Math.max(words.length, 1)) {
				Object target = Modifier.isStatic(method.getModifiers()) ? null : activity;
				Object value = method.invoke(target, args.toArray());
				if (method.getReturnType() != void.class) {
					System.out.println("=> " + value);
				}
				return;
			}
		}
		System.out.println("error no method " + String.join("|", words));
	}

	/** Runs the main looper and background tasks until idle, then prints what the game did. */
	private void report(UnityPlayerNativeActivity activity) throws InterruptedException {
		// Between looper passes the loop sleeps 10 ms while tasks run, since they may post back to
		// the main looper. The final idle handles whatever the last task posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(background.get() > 0 ? 10 : 0);
		} while (background.get() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null;) {
			System.out.println("started " + intent);
		}
		if (ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != lastDialog) {
			lastDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog " + shadowOf(lastDialog).getMessage());
		}
		if (activity.isFinishing() && !finished) {
			finished = true;
			System.out.println("finished");
		}
	}
}

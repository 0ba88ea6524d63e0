/*
 * Robolectric tests that launch the game through GameTest and check its own features by reading
 * what it records. UnityPlayer.messages shows what Unity was sent, and mUnityPlayer.calls what
 * reached the engine view. Shadows expose started activities, dialogs, alarms, logs and the
 * process. Work the game posts is run by stepping the main looper with idle or idleFor before
 * assertions.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dataeye.DCAgent;
import com.excelliance.open.KXQP;
import com.tencent.tmgp.com.go.xxsg.R;
import com.tencent.tmgp.com.go.xxsg.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 2 and 9 to 21: the game's own parts. */
public class GameJobsTest extends GameTest {

	/**
	 * Pops the oldest started activity not yet read, or null. Tests call it once after launch to
	 * discard an earlier start, so the next read is the one under test.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void offlineStartOffersSettingsOrExit() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the launch shows the network
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		UnityPlayerNativeActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());
		assertFalse(UnityPlayerNativeActivity.isNetworkAvailable(activity));

		// The positive button opens system settings for a result. Clicking it dismisses the
		// dialog, so the dialog is shown again before the negative button, which must reach
		// System.exit.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		dialog.show();
		assertExits(() -> {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
		});
	}

	@Test
	public void pauseAndResumeGoToScriptsOnceSoundIsReady() {
		UnityPlayerNativeActivity activity = launch();
		game.pause();
		// Before SoundSystemInitFinish, a pause sends nothing to Unity, yet the engine view is
		// still paused.
		assertTrue(UnityPlayer.messages.isEmpty());
		assertEquals("pause", activity.mUnityPlayer.calls.get(activity.mUnityPlayer.calls.size() - 1));

		UnityPlayerNativeActivity.SoundSystemInitFinish();
		activity.mUnityPlayer.calls.clear();
		// Once sound is ready, each resume or pause sends a SoundSystem message and then a
		// GameSystem one. With the default channel the engine view gets the resume but not the
		// pause.
		game.resume().pause();
		assertEquals(Arrays.asList("SoundSystem OnSoundResume ", "GameSystem OnCustomApplicationPause resume",
				"SoundSystem OnSoundPause ", "GameSystem OnCustomApplicationPause pause"), UnityPlayer.messages);
		assertEquals(Arrays.asList("resume"), activity.mUnityPlayer.calls);

		setChannel("a-uc");
		game.resume().pause();
		// Under "a-uc" the pause does reach the engine view, at index 2 after the two resumes.
		assertEquals("pause", activity.mUnityPlayer.calls.get(2));
	}

	@Test
	public void wechatShareOpensWeChatAndSucceedsOnceOnResume() {
		launch();
		assertFalse(UnityPlayerNativeActivity.IsWXInstalled());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		assertTrue(UnityPlayerNativeActivity.IsWXInstalled());

		// Sharing starts WeChat's own entry activity. The success message is withheld until sound
		// is ready, then sent once even though two resumes follow.
		UnityPlayerNativeActivity.ShareWebpageToWX("http://localhost/page", "title", "text");
		assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"),
				nextStarted().getComponent());
		game.pause().resume();
		assertFalse(UnityPlayer.messages.contains("UISystem ShareWXSuccess "));

		UnityPlayerNativeActivity.SoundSystemInitFinish();
		game.pause().resume().pause().resume();
		assertEquals(1, UnityPlayer.messages.stream().filter("UISystem ShareWXSuccess "::equals).count());
	}

	@Test
	public void wechatReturnOpensAndHandsBack() throws Exception {
		assertTrue(app.getPackageManager().getActivityInfo(
				new ComponentName(app, WXEntryActivity.class), 0).exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	/**
	 * Clearing the messages first makes the first new message the copy's finish. The loop steps
	 * the looper every 10 ms for at most 500 rounds, about 5 s.
	 */
	private void copyAndWait(boolean isFirst) throws InterruptedException {
		UnityPlayer.messages.clear();
		UnityPlayerNativeActivity.startCopyAssetBundles(isFirst);
		for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void assetBundlesAreCopiedAllOrWhereTheSizeDiffers() throws Exception {
		UnityPlayerNativeActivity activity = launch();
		File dir = new File(activity.getExternalFilesDir(null), "AssetBundles");
		File one = new File(dir, "one.bundle");
		File two = new File(dir, "maps/two.bundle");
		copyAndWait(true);
		assertEquals(Arrays.asList("GameSystem OnCopyAssetBundlesFinish 1"), UnityPlayer.messages);
		// The assets hold 10 bytes in one.bundle and 12 in maps/two.bundle, so a full copy writing
		// both shows that subfolders are walked.
		assertEquals("bundle-one", new String(Files.readAllBytes(one.toPath())));
		assertEquals("bundle-two!!", new String(Files.readAllBytes(two.toPath())));

		// one.bundle gets different text of the same 10 bytes, and two.bundle only 5 bytes. A
		// partial copy keeps one because the sizes match and rewrites two; a later full copy
		// rewrites one as well.
		Files.write(one.toPath(), "same-size!".getBytes());
		Files.write(two.toPath(), "other".getBytes());
		copyAndWait(false);
		assertEquals("same-size!", new String(Files.readAllBytes(one.toPath())));
		assertEquals("bundle-two!!", new String(Files.readAllBytes(two.toPath())));

		copyAndWait(true);
		assertEquals("bundle-one", new String(Files.readAllBytes(one.toPath())));

		// A directory in place of one.bundle makes opening the output file fail, so the finish
		// message carries 0.
		one.delete();
		one.mkdir();
		copyAndWait(true);
		assertEquals(Arrays.asList("GameSystem OnCopyAssetBundlesFinish 0"), UnityPlayer.messages);
	}

	@Test
	public void restartSetsAnAlarmForKxqpAndExits() {
		launch();
		// With the default channel, restartGame schedules an alarm whose intent opens KXQP and
		// then reaches System.exit.
		assertExits(UnityPlayerNativeActivity::restartGame);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(KXQP.class.getName(), restart.getComponent().getClassName());

		setChannel("a-wdj");
		// Under "a-wdj" the game kills its own process instead, which ShadowProcess records.
		UnityPlayerNativeActivity.restartGame();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void splashShowsTheImageAndClosesAfterTwoSeconds() {
		UnityPlayerNativeActivity activity = launch();
		nextStarted();
		UnityPlayerNativeActivity.startSplashActivity();
		Intent intent = nextStarted();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// The fade-in transition is set on the launching activity, not on the splash.
		assertEquals(android.R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		ImageView image = (ImageView) shadowOf(splash).getContentView();
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The splash closes after its 2000 ms delay: still open at 1900 ms, finishing at 2000 ms.
		idleFor(1900);
		assertFalse(splash.isFinishing());
		idleFor(100);
		assertTrue(splash.isFinishing());

		metaData().remove("Extra_Splash");
		// Without the Extra_Splash meta-data, no splash activity is started.
		UnityPlayerNativeActivity.startSplashActivity();
		assertNull(nextStarted());
	}

	@Test
	public void appFacts() throws Exception {
		UnityPlayerNativeActivity activity = launch();
		assertEquals("a-tencent", UnityPlayerNativeActivity.getChannel());
		assertEquals(R.drawable.splash, UnityPlayerNativeActivity.getExtraSplash());
		assertEquals("1.0.0", UnityPlayerNativeActivity.getAppVersion());
		int open = ShadowCloseGuard.getErrors().size();
		// An asset's size is its byte count, 10 for one.bundle, and 0 for a missing asset. An
		// unchanged CloseGuard error count means no new unclosed-stream report.
		assertEquals(10, UnityPlayerNativeActivity.GetAssetsFileSize("AssetBundles/one.bundle"));
		assertEquals(open, ShadowCloseGuard.getErrors().size());
		assertEquals(0, UnityPlayerNativeActivity.GetAssetsFileSize("AssetBundles/missing.bundle"));
		assertTrue(UnityPlayerNativeActivity.isNetworkAvailable(activity));
		// An empty versionName makes getAppVersion return "0.0.0".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "";
		assertEquals("0.0.0", UnityPlayerNativeActivity.getAppVersion());
	}

	@Test
	public void downloadViewsTheUrl() {
		launch();
		nextStarted();
		UnityPlayerNativeActivity.StartDownload("http://localhost/game.apk");
		// Running posted work with idle comes before reading the started view intent.
		idle();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/game.apk", intent.getDataString());
	}

	@Test
	public void notificationPermissionFollowsVibrate() {
		launch();
		UnityPlayerNativeActivity.CheckNotificationPermission();
		assertTrue(UnityNotificationManager.vibratePermission);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.requestedPermissions = new String[0];
		// With no requested permissions, the vibrate flag turns false.
		UnityPlayerNativeActivity.CheckNotificationPermission();
		assertFalse(UnityNotificationManager.vibratePermission);
	}

	@Test
	public void crashIsReportedWithDeviceFramesThenHandedOn() {
		List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// A recording handler is put in before launch, so the crash handler the launch installs
		// can be grabbed and its hand-on observed. The old handler is restored right after.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		UnityPlayerNativeActivity activity = launch();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(old);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeException crash = new RuntimeException("boom");
		int frames = crash.getStackTrace().length;
		handler.uncaughtException(Thread.currentThread(), crash);
		// With storage mounted, the handler appends three frames, one naming Android.FINGERPRINT,
		// reports the crash as unKnowError and hands it on. With storage unmounted it makes no
		// report but still hands the crash on.
		assertEquals(frames + 3, crash.getStackTrace().length);
		assertEquals("unKnowError", DCAgent.reports.get(0)[0]);
		assertTrue(DCAgent.reports.get(0)[1].contains("at Android.FINGERPRINT("));
		assertEquals(Arrays.asList(crash), handedOn);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		handler.uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, DCAgent.reports.size());
		assertEquals(2, handedOn.size());

		activity.ReportErrorEvent("e1", "E2", "boom");
		// ReportErrorEvent joins its second and third arguments with ": ".
		assertArrayEquals(new String[] { "e1", "E2: boom" }, DCAgent.reports.get(1));
	}

	@Test
	public void inputGoesToTheEngine() {
		UnityPlayerNativeActivity activity = launch();
		List<Object> calls = activity.mUnityPlayer.calls;
		calls.clear();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent multiple = new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		activity.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(multiple);
		activity.onTouchEvent(touch);
		activity.onGenericMotionEvent(touch);
		activity.onWindowFocusChanged(true);
		Configuration config = new Configuration();
		activity.onConfigurationChanged(config);
		// Key, touch, generic motion and configuration objects reach the engine view as they are
		// and in order. Focus arrives as the string "focus true".
		assertEquals(Arrays.asList(down, multiple, touch, touch, "focus true", config), calls);
	}

	@Test
	public void updateIsQueriedOncePerActivity() {
		launch();
		game.pause().resume();
		// A pause and resume add nothing under the MainActivity tag, so the one logged query comes
		// from the launch.
		assertEquals(1, ShadowLog.getLogsForTag("MainActivity").size());
	}
}

/*
 * Hosts the Unity player and connects it to the OutFace SDK. Unity calls the static Sdk* methods,
 * which post messages to one shared UIHandler. The handler's aSdk* methods call out.init again,
 * and the initback callback reads the initFromLogin/initFromPay flags to go on with login or
 * payment. Results go back to Unity through UnitySendMessage. State is shared through static
 * fields, starting with activityInstance, so onCreate must run first, and calls that use out need
 * InitSDK to have run. Lifecycle events are passed to the SDK only once isOutInited is set. The
 * activity also checks the network, runs WX sharing, restarts the game and reports crashes.
 */
package com.go.SLGSanGuo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dataeye.DCAgent;
import com.excelliance.kxqp.sdk.GameSdk;
import com.excelliance.kxqp.sdk.IQueryUpdateCallback;
import com.excelliance.open.KXQP;
import com.unity3d.player.UnityPlayer;

import fly.fish.aidl.OutFace;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UnityPlayerNativeActivity extends NativeActivity {

	/**
	 * Gates the "xxsg" debug logs; while false, none of those Log.w calls run.
	 */
	static boolean showLog = false;

	public static UnityPlayerNativeActivity activityInstance;
	// 当前Activity的实例
	protected UnityPlayer mUnityPlayer;
	// Unity的播放器实例
	private boolean mSplashRequestPause = false;
	/**
	 * Set by SoundSystemInitFinish. Until then, onPause pauses the player directly, and onResume
	 * sends no sound, pause or share messages.
	 */
	private static boolean mIsSoundSystemInited = false;
	/**
	 * Holds the flag from the outInitLaunch callback; CheckHasExitBox reports it to Unity as "1"
	 * or "0".
	 */
	private static boolean hasExitBox = false;
	/**
	 * Time of the last accepted pay request, used by isValidHits; it starts at 0, so the first
	 * request is always accepted.
	 */
	protected static long lastClickTime = 0;

	public OutFace.FlyFishSDK outCallback = null;

	/**
	 * These pay parameters are stored by aSdkPay and read only in initback, because payment waits
	 * until init reports "0".
	 */
	static String mGoodsName;
	static String mPrice;
	static String mOrderGo;
	static String mPayNotifyURL;

	/**
	 * Values for Message.what posted to uiHandler; each Sdk* entry point picks one.
	 */
	public static final int Constant_Init = 0x0000;
	public static final int Constant_Login = 0x0001;
	public static final int Constant_Pay = 0x0002;
	public static final int Constant_Submit_User_Info = 0x0003;
	public static final int Constant_Quit_Game = 0x0004;

	/**
	 * Queues requests so that the aSdk* work runs in handleMessage on this handler's looper, not
	 * on the caller's thread.
	 */
	private static Handler uiHandler = new UIHandler();

	/**
	 * Result of the last initback: true only for status "0"; here it is read only for logging.
	 */
	private static boolean isinit = false;

	/**
	 * When true, a successful login clears it and schedules restartGame after 100 ms.
	 */
	private boolean needRestart = false;

	private static boolean isEnterGame = false;

	/**
	 * Set at the end of InitSDK. It keeps InitSDK from running twice and guards every forward of a
	 * lifecycle event to the SDK.
	 */
	private static boolean isOutInited = false;
	/**
	 * Records which request caused the pending out.init; initback clears whichever flag it acts
	 * on.
	 */
	static boolean initFromLogin = false;
	static boolean initFromPay = false;

	/**
	 * Passed to every out.init call; gamekey is also passed to login, pay and callBack.
	 */
	private static String cpid = "YOUR_CP_ID";
	private static String gameid = "YOUR_GAME_ID";
	private static String gamekey = "YOUR_GAME_KEY";
	private static String gamename = "小小三国";

	private OutFace out;

	/**
	 * Looked up by reflection in onCreate; if that fails it stays null, and onConfigurationChanged
	 * skips the SDK call.
	 */
	private static Method configurationChangedMethod = null;

	/**
	 * Makes GameSdk.queryUpdate run once per activity instance, on its first onResume.
	 */
	private boolean queried = false;
	private WXShareHelper mShareHelper = null;

	/**
	 * Reads the WX_APP_ID meta-data. If the package lookup fails, appId stays "" and the helper is
	 * still built with it.
	 */
	private void InitWxShare() {
		String appId = "";
		PackageManager pm = activityInstance.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					activityInstance.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			appId = bundle.getString("WX_APP_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mShareHelper = new WXShareHelper(appId, this);
	}

	private boolean mReplace = false;
	/**
	 * tStep counts onCreate calls across all instances in the process; mStep keeps this instance's
	 * number, set once. The first activity gets 1; a second one in the same process gets 2.
	 */
	private static int tStep = 0;
	private int mStep = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the first instance is stored, and it installs the crash handler. Every static entry
		// point below works through activityInstance, so none may run before onCreate.
		if (activityInstance == null) {
			activityInstance = this;
			Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());
		}

		tStep++;
		if (mStep <= 0) {
			mStep = tStep;
		}

		try {
			// The result is static, so every instance repeats the lookup and overwrites the same
			// value.
			configurationChangedMethod = OutFace.class.getDeclaredMethod(
					"outConfigurationChanged",
					new Class[] { Configuration.class });
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			System.out.println("configurationChangedMethod Load failed");
		}

		// Must come before any content view is set, which is why it runs before super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		if (mUnityPlayer == null) {
			Log.w("gggggg", ">>>" + getChannel() + "   " + mStep);
			// Example: on channel a-uc, a second instance has mStep 2, so it finishes at once and
			// never builds a player or inits the SDK.
			if ("a-uc".equals(getChannel()) && mStep > 1) {
				Log.w("gggggg", "return!!!!!!");
				finish();
				return;
			}

			// Takes the window surface away from NativeActivity so the UnityPlayer view can draw
			// into the window.
			getWindow().takeSurface(null);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

			getWindow().setFormat(PixelFormat.RGBX_8888);

			mUnityPlayer = new UnityPlayer(this);// 创建Unity播放器实例
			// When the player settings have no hide_status_bar entry, the default true makes the
			// window fullscreen.
			if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(mUnityPlayer);// 显示Unity播放器实例
			mUnityPlayer.requestFocus();// 主窗口拿到焦点

			/**
			 * 魅族渠道延时2秒初始化SDK
			 */
			if ("a-mzw".equals(getChannel())) {
				// On a-mzw, InitSDK runs 2000 ms later. Until then isOutInited is false and out is
				// null, so lifecycle events are not passed on.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						InitSDK();
					}
				}, 2000);
			} else {
				InitSDK();
			}

			// Runs after the SDK init has started; a missing network only shows a dialog and does
			// not stop the init.
			checkNetwork();

			InitWxShare();
		}
	}

	/**
	 * Returns true only when an active network exists and its state is CONNECTED; with no active
	 * network it returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null
				&& info.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * 检查网络，未连接时提示打开设置或退出
	 */
	public void checkNetwork() {
		boolean isNetAvailable = isNetworkAvailable(this);
		if (!isNetAvailable) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system settings with request code 0. The result comes back through
					// onActivityResult and is not checked again, so the dialog is not shown a
					// second time.
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});

			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Ends the whole process at once, without finishing the activity.
					System.exit(0);
				}

			});
			ab.show();
		}
	}

	/**
	 * Does not log in directly. It marks the request and re-runs out.init, and the login happens
	 * in initback when the status is "0". It needs out to have been set by InitSDK.
	 */
	public static void aSdkLogin() throws RemoteException {
		if (showLog) Log.w("xxsg", "aSdkLogin::isinit: " + isinit);

		initFromLogin = true;

		activityInstance.out.init(cpid, gameid, gamekey, gamename);

	}

	/**
	 * Calls within 3000 ms of the last accepted one return without storing anything. Otherwise it
	 * stores the parameters and re-runs out.init; initback then calls out.pay with them.
	 */
	public static void aSdkPay(int uid, String goodsName, String price,
							   String orderGo, String payNotifyURL) throws RemoteException {
		if (!isValidHits()) {
			return;
		}

		mGoodsName = goodsName;
		mPrice = price;
		mOrderGo = orderGo;
		mPayNotifyURL = payNotifyURL;

		initFromPay = true;

		activityInstance.out.init(cpid, gameid, gamekey, gamename);

	}

	/**
	 * Accepts a call only if more than 3000 ms have passed since the last accepted one. Example:
	 * accepted at 10000; a call at 12500 (delta 2500) is rejected and lastClickTime stays 10000; a
	 * call at 13001 (delta 3001) is accepted.
	 */
	protected static boolean isValidHits() {
		long currentTimeMillis = System.currentTimeMillis();
		long delta = currentTimeMillis - lastClickTime;
		if (delta > 3000l) {
			lastClickTime = currentTimeMillis;
			return true;
		} else {
			return false;
		}
	}

	public static void aSdkSubmitUserInfo(String UserInfo) {
		// Passed straight to the SDK, with no init step and no debounce.
		activityInstance.out.outInGame(UserInfo);
	}

	/**
	 * Only stores the string. QihooQuitProxy submits it just before it finishes the activity.
	 */
	public static void SdkSubmitCachedUserInfo(String UserInfo) {
		mCachedUserInfo = UserInfo;
	}

	public static void SdkLogin() throws RemoteException {
		if (showLog) Log.w("xxsg", "unity call SdkLogin()");

		// Login is posted to uiHandler, so it runs later in handleMessage, not in the caller's
		// thread.
		Message msg = new Message();
		msg.what = Constant_Login;

		uiHandler.sendMessage(msg);
	}

	public static void SdkPay(String uid, String goodsName, String price,
							  String orderGo, String payNotifyURL) throws RemoteException {
		Message msg = new Message();
		msg.what = Constant_Pay;

		// The order of this array is fixed; handleMessage unpacks it by index, and uid at index 0
		// must be a decimal int, or Integer.parseInt throws there.
		String[] params = new String[] { uid, goodsName, price, orderGo,
				payNotifyURL };
		msg.obj = params;

		uiHandler.sendMessage(msg);
	}

	public static void SdkSubmitUserInfo(String userInfo) {
		Message msg = new Message();
		msg.what = Constant_Submit_User_Info;
		msg.obj = userInfo;

		uiHandler.sendMessage(msg);
	}

	public static void SdkRequestQuit() {
		System.out.println("call SdkRequestQuit");
		// On a-qihoo, the quit request runs right away on the caller's thread. A proxy for
		// fly.fish.othersdk.ExitCallBack is passed to outQuitCallBack by reflection. Any
		// reflection error is only printed, so no quit happens.
		if ("a-qihoo".equals(getChannel())) {

			InvocationHandler quitProxy = new QihooQuitProxy();
			try {
				Class<?> exitCallBack = Class
						.forName("fly.fish.othersdk.ExitCallBack");
				Object proxyInstance = Proxy.newProxyInstance(QihooQuitProxy.class.getClassLoader(),
						new Class[] { exitCallBack }, quitProxy);
				Class<?> outClass = activityInstance.out.getClass();
				Method quitCallback = outClass.getMethod("outQuitCallBack", Activity.class, exitCallBack);
				quitCallback.invoke(activityInstance.out, activityInstance, proxyInstance);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// Every other channel posts Constant_Quit_Game, and the handler calls out.outQuit.
			Message msg = new Message();
			msg.what = Constant_Quit_Game;

			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles only calls named "callback" whose first argument is true: it submits mCachedUserInfo
	 * through outInGame and then finishes the activity. It returns null for every call.
	 */
	public static class QihooQuitProxy implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {

			String methodName = method.getName();
			if ("callback".equals(methodName)) {
				if (null != args && args.length > 0) {
					// Unboxes the first argument, so it must be a non-null Boolean.
					boolean conf = (Boolean) args[0];
					if (conf) {

						try {
							Class<?> outClass = activityInstance.out.getClass();
							Method outInGameMethod = outClass.getDeclaredMethod("outInGame", String.class);
							// Any failure here is only printed, and the activity is finished
							// anyway.
							outInGameMethod.invoke(activityInstance.out, mCachedUserInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}

						activityInstance.finish();
					}
				}
			}

			return null;
		}

	}

	private static class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant_Login:
				if (showLog)
					Log.w("xxsg", "handleMessage switch case Constant_Login:");
				try {
					aSdkLogin();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			case Constant_Pay:
				String[] params = (String[]) msg.obj;
				// A non-numeric uid throws NumberFormatException here; aSdkPay's catch covers only
				// RemoteException.
				int iUid = Integer.parseInt(params[0]);
				String goodsName = params[1];
				String price = params[2];
				String orderGo = params[3];
				String payNotifyURL = params[4];

				try {
					aSdkPay(iUid, goodsName, price, orderGo, payNotifyURL);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case Constant_Submit_User_Info:
				String userInfo = (String) msg.obj;
				aSdkSubmitUserInfo(userInfo);
				break;
			case Constant_Quit_Game:
				// Lets the SDK handle the quit flow for channels other than a-qihoo.
				activityInstance.out.outQuit(activityInstance);
				break;
			}
		}
	}

	public static void LoginSuccess(String data) {
		// data comes from loginback in the form "sessionid|myuin".
		UnityPlayer.UnitySendMessage("InitialUI", "SdkLoginSuccess", data);
	}

	public static void LoginFail(String errorCode) {
		UnityPlayer.UnitySendMessage("InitialUI", "SdkLoginFail", errorCode);
	}

	public static void CheckHasExitBox() {
		UnityPlayer.UnitySendMessage("UISystem", "CheckExitBoxCallback",
				hasExitBox ? "1" : "0");
	}

	/**
	 * Never reset here; once set, a login status of "2" triggers restartGame.
	 */
	public static void SetIsEnterGame() {
		isEnterGame = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isOutInited) {
			// Uses OutFace.getInstance(this) instead of the out field, unlike onPause and
			// onResume.
			OutFace.getInstance(this).outOnStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isOutInited) {
			OutFace.getInstance(this).outOnStop(this);
		}
	}

	/**
	 * Set by either share call and used up on the next onResume, if the sound system is ready. Any
	 * return to the activity after a share is then reported to Unity as ShareWXSuccess.
	 */
	private static boolean hasShared = false;

	public static void ShareTextToWX(String text) {
		hasShared = true;
		activityInstance.mShareHelper.ShareTextToWX(text);
	}

	public static boolean IsWXInstalled() {
		return activityInstance.mShareHelper.IsWXInstalled();
	}

	public static void ShareWebpageToWX(String url, String title, String text) {
		hasShared = true;
		activityInstance.mShareHelper.ShareWebpageToWX(url, title, text);
	}

	public static void SoundSystemInitFinish() {
		mIsSoundSystemInited = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUnityPlayer != null) {
			// On a-uc the player is always paused, even when the game is also told through the
			// messages below.
			if ("a-uc".equals(getChannel())) {
				mUnityPlayer.pause();
			}
		}

		// Once the sound system is ready, the game gets pause messages and, except on a-uc, the
		// player keeps running. Before that, the player is paused directly.
		if (mIsSoundSystemInited && (!mSplashRequestPause)) {
			UnityPlayer.UnitySendMessage("SoundSystem", "OnSoundPause", "");
			UnityPlayer.UnitySendMessage("GameSystem",
					"OnCustomApplicationPause", "pause");
		} else if (mUnityPlayer != null) {
			mUnityPlayer.pause();
		}

		// Cleared after each pause, so its effect lasts for one onPause only.
		mSplashRequestPause = false;
		if (isOutInited) {
			if (out != null) {
				out.outOnPause(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
		}

		if (!queried) {
			queried = true;
			IQueryUpdateCallback callBack = new IQueryUpdateCallback() {
				@Override
				public void onUpdateResult(int result) {
					if (showLog)
						Log.d("MainActivity", "onResume result=" + result);
				}
			};
			GameSdk.queryUpdate(this, callBack);
		}

		// Resume messages are sent only once the sound system is ready, and a pending share result
		// is sent and cleared with them.
		if (mIsSoundSystemInited) {
			UnityPlayer.UnitySendMessage("SoundSystem", "OnSoundResume", "");
			UnityPlayer.UnitySendMessage("GameSystem",
					"OnCustomApplicationPause", "resume");
			if (hasShared) {
				UnityPlayer.UnitySendMessage("UISystem", "ShareWXSuccess", "");
				hasShared = false;
			}
		}
		if (isOutInited) {
			if (out != null) {
				out.outOnResume(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the player before the SDK gets its destroy call.
		if (mUnityPlayer != null)
			mUnityPlayer.quit();

		if (isOutInited) {
			if (out != null) {
				out.outDestroy(this);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isOutInited) {
			OutFace.getInstance(this).outRestart(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isOutInited) {
			if (out != null) {
				out.outNewIntent(this, intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isOutInited) {
			if (out != null) {
				out.outActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer != null)
			mUnityPlayer.configurationChanged(newConfig);

		// Calls outConfigurationChanged through the Method found in onCreate, and only after the
		// SDK has been set up.
		if (isOutInited && out != null && configurationChangedMethod != null) {
			try {
				configurationChangedMethod.invoke(out, newConfig);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (mUnityPlayer != null)
			mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to the player. The rest go through super, which leads
		// to the onKeyDown and onKeyUp overrides below, and those also pass them to the player.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key, touch and generic motion events all go to the player, and its result is returned as
		// handled or not.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public static void startCopyAssetBundles(boolean isFirst) {
		// Each call starts a new CopyAssetBundleTask with isFirst as its argument.
		new CopyAssetBundleTask().execute(isFirst);
	}

	public void InitSDK() {
		// Runs its body once per process: it builds the callback, gets the OutFace instance,
		// launches init, passes onCreate, registers the callback and then sets the flag. initback
		// reaches this code through outCallback, registered after outInitLaunch.
		if (!isOutInited) {

			outCallback = new OutFace.FlyFishSDK() {
				public void initback(String initStatusSDK)
						throws RemoteException {
					if (showLog)
						Log.w("xxsg", "initback: " + initStatusSDK);
					// Status "0" means init succeeded; any other string counts as failure.
					if ("0".equals(initStatusSDK)) {
						isinit = true;
					} else {
						isinit = false;
					}

					if ("0".equals(initStatusSDK)) {
						if (showLog)
							Log.w("xxsg", "initback, initFromLogin: "
									+ initFromLogin + ", initFromPay: "
									+ initFromPay);
						if (initFromLogin) {
							initFromLogin = false;

							// On a-papa and a-tencent, login is posted to the UI thread of
							// UnityPlayer.currentActivity; other channels call it directly on the
							// callback's thread.
							if ("a-papa".equals(getChannel())
									|| "a-tencent".equals(getChannel())) {
								UnityPlayer.currentActivity
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												out.login(activityInstance,
														"myself", gamekey);
											}
										});
							} else {
								out.login(activityInstance, "myself", gamekey);
							}
						}

						if (initFromPay) {
							initFromPay = false;
							// Uses the fields stored by the last accepted aSdkPay; "-" is passed
							// as it stands.
							out.pay(activityInstance, mOrderGo, mPayNotifyURL,
									mPrice, mGoodsName, "-", gamekey);
						}

					} else {

						// If init fails, the login request gets LoginFail with the init status,
						// and a pending pay is dropped with no message to Unity.
						if (initFromLogin) {
							initFromLogin = false;

							LoginFail(initStatusSDK);
						}

						if (initFromPay) {
							initFromPay = false;
						}

						// Status "2" also shows a short network toast.
						if ("2".equals(initStatusSDK)) {
							Toast t = Toast
									.makeText(activityInstance, "网络异常，请检查网络连接！",
											Toast.LENGTH_SHORT);
							t.show();
						}
					}
				}

				public void loginback(String sessionid, String myuin,
									  String status, String customstring) throws RemoteException {
					if (showLog)
						Log.w("xxsg", "loginback: " + status);
					if ("0".equals(status)) {

						// Example: sessionid "abc" and myuin "42" give "abc|42" for
						// SdkLoginSuccess.
						String data = sessionid + "|" + myuin;
						LoginSuccess(data);
						Log.w("baidu_r", "zhuxiao status 0: " + status);
						if (needRestart) {
							Log.w("baidu_r", "zhuxiao status 1: " + status);
							needRestart = false;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									restartGame();
								}
							}, 100);

						}

					} else {
						LoginFail(status);
						// A failed login with status "2" restarts the game after 100 ms, but only
						// once SetIsEnterGame has been called.
						if ("2".equals(status)) {
							if (isEnterGame) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										restartGame();
									}
								}, 100);

							}
						}
					}

				}

				public void payback(String payType, String status, String prices,
									String paydesc, String customorderid, String customstring)
						throws RemoteException {
					// Payment and query results are only logged, never sent to Unity.
					if (showLog)
						Log.w("xxsg", "payback: " + status);
				}

				public void queryback(String status, String sum,
									  String chargetype, String customstring) throws RemoteException {
					if (showLog)
						Log.w("xxsg", "queryback: " + status);
				}
			};

			out = OutFace.getInstance(UnityPlayerNativeActivity.this);
			// Turns on debug mode in the SDK.
			out.setDebug(true);// 设置是否开启调试
			out.outInitLaunch(UnityPlayerNativeActivity.this,
					false,
					new fly.fish.aidl.CallBackListener() {
						@Override
						public void callback(int code, boolean isHasExitBox) {
							// The exit-box flag is stored every time. It is sent to Unity right
							// away only if the sound system is ready; otherwise Unity reads it
							// later with CheckHasExitBox.
							hasExitBox = isHasExitBox;
							if (mIsSoundSystemInited) {
								UnityPlayer
										.UnitySendMessage("UISystem",
												"CheckExitBoxCallback",
												hasExitBox ? "1" : "0");
							}
							if (showLog)
								Log.w("xxsg", "out.outInitLaunch::callback: "
										+ code);
							// Code 0 starts out.init. With neither request flag set, initback then
							// only records isinit.
							if (0 == code) {
								out.init(cpid, gameid, gamekey, gamename);
							}
						}
					});
			out.outOnCreate(this);

			out.callBack(outCallback, gamekey);

			isOutInited = true;
		}
	}

	public static void startSplashActivity() {
		// Needs activityInstance to be set; it runs in the caller's thread.
		activityInstance._startSplashActivity();

	}

	public void _startSplashActivity() {
		// On a-tencent this calls InitSDK again, which does nothing if isOutInited is already
		// true.
		if ("a-tencent".equals(getChannel())) {
			InitSDK();
		}
		// A positive Extra_Splash meta-data value opens SplashActivity with a fade; 0 or a missing
		// key does nothing.
		int extra = getExtraSplash();
		if (extra > 0) {
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * On a-wdj it kills the process without scheduling a relaunch. Other channels set an RTC alarm
	 * that opens KXQP 100 ms later and then exit. FLAG_CANCEL_CURRENT with the fixed id 123456
	 * replaces any earlier restart that is still waiting.
	 */
	public static void restartGame() {

		if (getChannel().equals("a-wdj")) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {

			Intent mStartActivity = new Intent(activityInstance, KXQP.class);
			int mPendingIntentId = 123456;
			PendingIntent mPendingIntent = PendingIntent.getActivity(
					activityInstance, mPendingIntentId, mStartActivity,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) activityInstance
					.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
					mPendingIntent);
			Log.w("baidu_r", "zhuxiao status 3: ");
			System.exit(0);

		}
	}

	/**
	 * Asks PackageManager again on each call and needs activityInstance. It returns "" if the
	 * package lookup fails, and Bundle.getString gives null when DC_CHANNEL is absent.
	 */
	public static String getChannel() {
		String value = "";
		PackageManager pm = activityInstance.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					activityInstance.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			value = bundle.getString("DC_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Same lookup, but through the given context, so it can be used without activityInstance.
	 */
	public static String getChannel(Context context) {
		String value = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			value = bundle.getString("DC_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static int getExtraSplash() {
		int value = 0;
		PackageManager pm = activityInstance.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					activityInstance.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			// Bundle.getInt returns 0 for a missing key, so no splash is shown.
			value = bundle.getInt("Extra_Splash");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns "0.0.0" for a null or empty versionName. Any exception is swallowed, and then "" is
	 * returned.
	 */
	public static String getAppVersion() {
		String version = "";
		try {
			PackageManager pm = activityInstance.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(
					activityInstance.getPackageName(), 0);
			version = pi.versionName;
			if (version == null || version.length() <= 0) {
				return "0.0.0";
			}
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Starts as "", so a quit before any cached submit sends an empty string to outInGame.
	 */
	private static String mCachedUserInfo = "";

	public static void StartDownload(final String url) {
		// Runs on the UI thread of UnityPlayer.currentActivity and hands the URL to whatever app
		// handles ACTION_VIEW.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				UnityPlayer.currentActivity.startActivity(intent);
			}

		});
	}

	/**
	 * Returns the asset's length from openFd, or 0 when it cannot be opened; openFd fails for
	 * compressed assets, so those report 0.
	 */
	public static long GetAssetsFileSize(String path) {
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = UnityPlayerNativeActivity.activityInstance
					.getAssets().openFd(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		long length = fileDescriptor != null ? fileDescriptor.getLength() : 0;
		try {
			if (fileDescriptor != null)
				fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	class MyCrashHandler implements Thread.UncaughtExceptionHandler {
		private static final String TAG = "XXSG";
		private Thread.UncaughtExceptionHandler defaultUEH;

		public MyCrashHandler() {
			// Captures the previous default handler. The constructor runs before onCreate calls
			// setDefaultUncaughtExceptionHandler, so the previous handler is kept and called
			// afterwards.
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);

			StackTraceElement[] trace = ex.getStackTrace();
			// Adds three frames to the trace, with the device model, OS release and build
			// fingerprint, each with line -1. Example: a 10-frame trace becomes 13 frames.
			StackTraceElement[] trace2 = new StackTraceElement[trace.length + 3];
			System.arraycopy(trace, 0, trace2, 0, trace.length);
			trace2[trace.length] = new StackTraceElement("Android",
					"MODEL", android.os.Build.MODEL, -1);
			trace2[trace.length + 1] = new StackTraceElement("Android",
					"VERSION", android.os.Build.VERSION.RELEASE, -1);
			trace2[trace.length + 2] = new StackTraceElement("Android",
					"FINGERPRINT", android.os.Build.FINGERPRINT, -1);
			ex.setStackTrace(trace2);
			ex.printStackTrace(printWriter);

			String stacktrace = result.toString();
			printWriter.close();

			// The crash is sent to DCAgent only when external storage is mounted; either way it
			// then goes to the previous handler.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				DCAgent.reportError("unKnowError", stacktrace);
			}

			defaultUEH.uncaughtException(thread, ex);
		}

	}

	public void ReportErrorEvent(String EventId, String errorId, String errorMsg) {
		// Joins errorId and errorMsg as "errorId: errorMsg" under the event id.
		DCAgent.reportError(EventId, errorId + ": " + errorMsg);
	}

	public static void CheckNotificationPermission(){
		PackageManager pm = activityInstance.getPackageManager();
		// Checks the VIBRATE permission and stores the result in
		// UnityNotificationManager.vibratePermission; nothing is sent to Unity.
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.VIBRATE", activityInstance
						.getPackageName()));
		UnityNotificationManager.vibratePermission = permission;
	}
}

package fly.fish.othersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import fly.fish.aidl.CallBackListener;

/**
 * Only static members are used. Every method and the constructor throw java.lang.Error. Error is
 * not an Exception, so a catch (Exception) block around a call will not stop it.
 */
public class Xwan2SDK {
	@SuppressWarnings("unused")
	private static Activity mAct;
	@SuppressWarnings("unused")
	private static String TAG;
	@SuppressWarnings("unused")
	private static Intent mIntent;
	@SuppressWarnings("unused")
	private static boolean isxwpay;
	@SuppressWarnings("unused")
	private static boolean isShowDialog;
	// 登陆后的其它信息
	@SuppressWarnings("unused")
	private static String accessToken;
	@SuppressWarnings("unused")
	private static String payToken;
	@SuppressWarnings("unused")
	private static String openId;
	@SuppressWarnings("unused")
	private static boolean isAutoLogin;
	@SuppressWarnings("unused")
	private static String login_type;
	@SuppressWarnings("unused")
	private static String pfKey;
	@SuppressWarnings("unused")
	private static String pf;
	@SuppressWarnings("unused")
	private static String roleId;
	@SuppressWarnings("unused")
	private static String rolename;
	@SuppressWarnings("unused")
	private static String servername;
	@SuppressWarnings("unused")
	private static String serverid;
	@SuppressWarnings("unused")
	private static String appid;
	@SuppressWarnings("unused")
	private static String appsecret;
	@SuppressWarnings("unused")
	private static int dis_type;
	@SuppressWarnings("unused")
	private static String isyybOrxw_value;
	
	@SuppressWarnings("unused")
	private static SharedPreferences sharedPreferences;

	@SuppressWarnings("unused")
	private static SharedPreferences sharedOrder;

	// The vendor SDK could not be resolved at build time, so every member fails at runtime.
	public Xwan2SDK() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.gzxiangwan cannot be resolved\n\tEGLightSDK cannot be resolved\n\tEGLightSDK cannot be resolved\n\tEGLightSDK cannot be resolved\n\tEGLightSDK cannot be resolved\n\tEGLightSDK cannot be resolved\n\tEGLightSDK cannot be resolved\n");
	}

	public static void initSDK(Context mcontext) {
		throw new Error("Unresolved compilation problem: \n\tEGLightSDK cannot be resolved\n");
	}
	
	/**
	 * There are three initSDK overloads, and Java picks one from the argument's static type at
	 * compile time. An Activity held in a Context variable therefore reaches initSDK(Context), not
	 * initSDK(Activity).
	 */
	public static void initSDK(Activity mcontext, boolean isDebug, CallBackListener callBackListener){
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * 初始化
	 * 
	 */
	public static void initSDK(Activity mContext) {
		throw new Error("Unresolved compilation problem: \n\tEGLightSDK cannot be resolved\n");
	}

	@SuppressWarnings("unused")
	private static void checkUnCompletedOrder() {
		throw new Error("Unresolved compilation problem: \n");
	}

	// 登陆
	public static void loginSDK(Activity mContext, Intent intent) {
		throw new Error("Unresolved compilation problem: \n\tEGLightSDK cannot be resolved\n");
	}

	public static void logout(Activity mContext){
		throw new Error("Unresolved compilation problem: \n");
	}

	// 充值
	public static void paySDK(Activity mContext, Intent intent, String orderid,
			String amount, String roleName) {
		throw new Error("Unresolved compilation problem: \n\tEGLightSDK cannot be resolved\n");
	}
	
	/**
	 * These lifecycle forwarders throw as well. Calling them from the host Activity's callbacks
	 * lets the Error escape on the main thread.
	 */
	public static void onNewIntent(Activity act, Intent intent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void onResume(Activity act) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void onPause(Activity act) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Unlike the other lifecycle hooks, this one takes no Activity, so it has nothing to resolve a
	 * context from.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void onStop(Activity act) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void onRestart(Activity act) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void onDestroy(Activity act) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void exit(Activity mContext) {
		throw new Error("Unresolved compilation problem: \n\tEGLightSDK cannot be resolved\n");
	}

	public static void submitData(String intent){
		throw new Error("Unresolved compilation problem: \n\tEGLightSDK cannot be resolved\n");
	}

}

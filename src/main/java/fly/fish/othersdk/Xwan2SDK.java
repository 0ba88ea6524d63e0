/*
 * Connects the game-facing OutFace calls to EGLightSDK for one channel, covering init, login,
 * logout, payment, role data, exit and forwarding of activity lifecycle events. All state is
 * static. The three-argument initSDK must run first because it sets mAct and opens the two
 * SharedPreferences stores that login, logout, payment and order recovery use. loginback reads the
 * intent saved by loginSDK. Each payment is recorded in sharedOrder before EGLightSDK.pay and
 * removed once answered, so orders still recorded at the next init are reported as failed.
 */
package fly.fish.othersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.util.Log;

import com.gzxiangwan.EGLightSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;

/**
 * The Xwan2 channel's adapter between OutFace and the vendor's EGLightSDK. Only static members are
 * used. Results reach the game through OutFace.sdkCallback.
 */
public class Xwan2SDK {
	private static Activity mAct;
	private static String TAG = "Xwan2SDK";
	private static Intent mIntent;
	@SuppressWarnings("unused")
	private static boolean isxwpay;
	@SuppressWarnings("unused")
	private static boolean isShowDialog;
	// 登陆后的其它信息
	private static String accessToken;
	@SuppressWarnings("unused")
	private static String payToken;
	private static String openId;
	@SuppressWarnings("unused")
	private static boolean isAutoLogin;
	@SuppressWarnings("unused")
	private static String login_type;
	@SuppressWarnings("unused")
	private static String pfKey;
	@SuppressWarnings("unused")
	private static String pf;
	private static String roleId;
	private static String rolename;
	private static String servername;
	private static String serverid;
	@SuppressWarnings("unused")
	private static String appid;
	@SuppressWarnings("unused")
	private static String appsecret;
	@SuppressWarnings("unused")
	private static int dis_type;
	@SuppressWarnings("unused")
	private static String isyybOrxw_value;
	
	// 登陆信息
	private static SharedPreferences sharedPreferences;

	// 未回复的订单: 订单号 -> 金额
	private static SharedPreferences sharedOrder;

	public Xwan2SDK() {
	}

	/**
	 * OutFace.init: answers "0", or "2" when the device has no network.
	 */
	public static void initSDK(Context mcontext) {
		// getActiveNetworkInfo can return null when there is no network, and null counts as
		// disconnected, so the answer is "2".
		NetworkInfo info = ((ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		try {
			OutFace.sdkCallback.initback(info != null && info.isConnected() ? "0" : "2");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before loginSDK, paySDK and logout because it sets mAct, which onActivityResult
	 * uses, and opens both stores.
	 */
	public static void initSDK(Activity mcontext, final boolean isDebug, final CallBackListener callBackListener){
		mAct = mcontext;
		sharedPreferences = mcontext.getSharedPreferences("xwan2_login", Context.MODE_PRIVATE);
		sharedOrder = mcontext.getSharedPreferences("xwan2_order", Context.MODE_PRIVATE);
		EGLightSDK.init(mcontext, new EGLightSDK.Callback() {
			@Override
			public void onResult(int code, String... values) {
				if (isDebug)
					Log.d(TAG, "init: " + code);
				// Runs on every init result, whatever the code, so leftover orders from an earlier
				// run are reported before the game learns the init result.
				checkUnCompletedOrder();
				// The flag is true only when values[0] equals "1".
				callBackListener.callback(code, "1".equals(values[0]));
			}
		});
	}
	
	/**
	 * 初始化
	 * 
	 */
	public static void initSDK(Activity mContext) {
		EGLightSDK.onLifecycle(mContext, "onCreate");
	}

	/**
	 * Orders kept from a run that ended before their answer are reported unpaid and forgotten.
	 */
	private static void checkUnCompletedOrder() {
		// Keys are order ids and values are amounts, as paySDK stored them. For example, entry
		// "A1" → "6" becomes payback("1", "6", "A1").
		for (Map.Entry<String, ?> order : sharedOrder.getAll().entrySet()) {
			payback("1", (String) order.getValue(), order.getKey());
		}
		// Cleared after reporting so the same orders are not reported again at the next init.
		sharedOrder.edit().clear().commit();
	}

	// 登陆
	public static void loginSDK(Activity mContext, Intent intent) {
		mIntent = intent;
		EGLightSDK.login(mContext, new EGLightSDK.Callback() {
			@Override
			public void onResult(int code, String... values) {
				// Only code 0 replaces the credentials. On failure the previous openId and
				// accessToken are kept and sent along with the failure code.
				if (code == 0) {
					openId = values[0];
					accessToken = values[1];
					sharedPreferences.edit().putString("openId", openId)
							.putString("accessToken", accessToken).commit();
				}
				loginback(String.valueOf(code));
			}
		});
	}

	public static void logout(Activity mContext){
		EGLightSDK.logout(mContext);
		openId = null;
		accessToken = null;
		// Clears the stored credentials, so loginback reports status "2" with a null token and id.
		sharedPreferences.edit().clear().commit();
		loginback("2");
	}

	private static void loginback(String status) {
		try {
			// The customstring comes from the intent passed to the most recent loginSDK.
			OutFace.sdkCallback.loginback(accessToken, openId, status,
					mIntent.getStringExtra("customstring"));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// 充值: the order is kept in sharedOrder until it is answered
	public static void paySDK(Activity mContext, Intent intent, final String orderid,
			final String amount, String roleName) {
		// Committed before the pay call, so if the process dies before the callback,
		// checkUnCompletedOrder reports the order at the next init.
		sharedOrder.edit().putString(orderid, amount).commit();
		EGLightSDK.pay(mContext, orderid, amount, intent.getStringExtra("goodsname"), roleName,
				new EGLightSDK.Callback() {
					@Override
					public void onResult(int code, String... values) {
						sharedOrder.edit().remove(orderid).commit();
						// Code 0 maps to "0" and any other code maps to "1", so code 3 is reported
						// as "1".
						payback(code == 0 ? "0" : "1", amount, orderid);
					}
				});
	}

	private static void payback(String status, String amount, String orderid) {
		try {
			// The channel name "xwan2" is fixed, and the two empty strings fill the remaining
			// fields.
			OutFace.sdkCallback.payback("xwan2", status, amount, "", orderid, "");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void onNewIntent(Activity act, Intent intent) {
		EGLightSDK.onLifecycle(act, "onNewIntent");
	}

	public static void onResume(Activity act) {
		EGLightSDK.onLifecycle(act, "onResume");
	}

	public static void onPause(Activity act) {
		EGLightSDK.onLifecycle(act, "onPause");
	}

	/**
	 * Unlike the other lifecycle hooks, this one takes no Activity: it works on mAct.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mAct stays null until the three-argument initSDK has run. requestCode, resultCode and
		// data are not forwarded.
		EGLightSDK.onLifecycle(mAct, "onActivityResult");
	}

	public static void onStop(Activity act) {
		EGLightSDK.onLifecycle(act, "onStop");
	}

	public static void onRestart(Activity act) {
		EGLightSDK.onLifecycle(act, "onRestart");
	}

	public static void onDestroy(Activity act) {
		EGLightSDK.onLifecycle(act, "onDestroy");
	}

	public static void exit(final Activity mContext) {
		EGLightSDK.exit(mContext, new EGLightSDK.Callback() {
			@Override
			public void onResult(int code, String... values) {
				// Only code 0 finishes the activity, and any other code leaves the game running.
				if (code == 0)
					mContext.finish();
			}
		});
	}

	/**
	 * userInfo is a JSON object with roleId, roleName, serverId and serverName.
	 */
	public static void submitData(String userInfo){
		try {
			// Bad JSON or a missing key throws JSONException. Fields read before the failing key
			// keep their new values, and setRoleData is skipped.
			JSONObject info = new JSONObject(userInfo);
			roleId = info.getString("roleId");
			rolename = info.getString("roleName");
			serverid = info.getString("serverId");
			servername = info.getString("serverName");
			EGLightSDK.setRoleData(roleId, rolename, serverid, servername);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;

import com.gzxiangwan.EGLightSDK;

import org.json.JSONException;
import org.json.JSONObject;

import fly.fish.othersdk.ExitCallBack;
import fly.fish.othersdk.Xwan2SDK;

/**
 * The fly.fish SDK as the game sees it. This build holds one channel adapter, Xwan2SDK, and each
 * call is handed to it; results reach the game through the FlyFishSDK that callBack registered.
 */
public class OutFace {

	public interface FlyFishSDK {
		void initback(String initStatusSDK) throws RemoteException;

		void loginback(String sessionid, String myuin, String status, String customstring)
				throws RemoteException;

		void payback(String payType, String status, String prices, String paydesc,
				String customorderid, String customstring) throws RemoteException;

		void queryback(String status, String sum, String chargetype, String customstring)
				throws RemoteException;
	}

	private static OutFace instance;

	/** The game's callback, through which the channel adapter answers. */
	public static FlyFishSDK sdkCallback;

	private final Context context;
	private boolean debug = false;
	// from the last outInGame; it goes with later payments
	private String roleName = "";

	private OutFace(Context context) {
		this.context = context;
	}

	public static OutFace getInstance(Context context) {
		if (instance == null) {
			instance = new OutFace(context);
		}
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void outInitLaunch(Activity activity, boolean isDebug, CallBackListener listener) {
		Xwan2SDK.initSDK(activity, isDebug || debug, listener);
	}

	public void outOnCreate(Activity activity) {
		Xwan2SDK.initSDK(activity);
	}

	public void callBack(FlyFishSDK callback, String key) {
		sdkCallback = callback;
	}

	public void init(String cpid, String gameid, String gamekey, String gamename) {
		Xwan2SDK.initSDK(context);
	}

	public void login(Activity activity, String customString, String key) {
		Xwan2SDK.loginSDK(activity, new Intent().putExtra("customstring", customString));
	}

	public void pay(Activity activity, String orderId, String notifyUrl, String price,
			String goodsName, String desc, String key) {
		Xwan2SDK.paySDK(activity, new Intent().putExtra("goodsname", goodsName), orderId, price,
				roleName);
	}

	public void outInGame(String userInfo) {
		try {
			roleName = new JSONObject(userInfo).getString("roleName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Xwan2SDK.submitData(userInfo);
	}

	public void outQuit(Activity activity) {
		Xwan2SDK.exit(activity);
	}

	/** Asks the channel's exit, and hands the answer to exitCallBack instead of finishing. */
	public void outQuitCallBack(Activity activity, final ExitCallBack exitCallBack) {
		EGLightSDK.exit(activity, new EGLightSDK.Callback() {
			@Override
			public void onResult(int code, String... values) {
				exitCallBack.callback(code == 0);
			}
		});
	}

	// Xwan2SDK has no hook for start and configuration changes.
	public void outOnStart(Activity activity) {
	}

	public void outConfigurationChanged(Configuration newConfig) {
	}

	public void outOnStop(Activity activity) {
		Xwan2SDK.onStop(activity);
	}

	public void outOnPause(Activity activity) {
		Xwan2SDK.onPause(activity);
	}

	public void outOnResume(Activity activity) {
		Xwan2SDK.onResume(activity);
	}

	public void outDestroy(Activity activity) {
		Xwan2SDK.onDestroy(activity);
	}

	public void outRestart(Activity activity) {
		Xwan2SDK.onRestart(activity);
	}

	public void outNewIntent(Activity activity, Intent intent) {
		Xwan2SDK.onNewIntent(activity, intent);
	}

	public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Xwan2SDK.onActivityResult(requestCode, resultCode, data);
	}
}

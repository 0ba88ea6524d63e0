package com.gzxiangwan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Xwan2 channel's login and billing SDK. The player is the device's guest
 * account; a payment is unpaid unless a test has called setPays(true); exit confirms. Every answer
 * comes back later, on the main thread. It keeps each call it gets, role data and lifecycle too.
 */
public class EGLightSDK {
	public interface Callback {
		/** code 0 is success; values are the call's results. */
		void onResult(int code, String... values);
	}

	/** Each call, oldest first: "init", "login", "pay <order> <amount> <goods> <role>", "onResume"... */
	public static final List<String> calls = new ArrayList<String>();
	private static boolean pays = false;

	public static void setPays(boolean paid) {
		pays = paid;
	}

	/** Answers 0 and "1": this SDK shows its own exit box. */
	public static void init(Activity activity, Callback callback) {
		calls.add("init");
		answer(callback, 0, "1");
	}

	/** Answers the guest account's id, made once on this device, and a fresh token. */
	public static void login(Activity activity, Callback callback) {
		calls.add("login");
		SharedPreferences prefs = activity.getSharedPreferences("eglight", Context.MODE_PRIVATE);
		String guest = prefs.getString("guest", null);
		if (guest == null) {
			guest = UUID.randomUUID().toString();
			prefs.edit().putString("guest", guest).commit();
		}
		answer(callback, 0, guest, UUID.randomUUID().toString());
	}

	public static void logout(Activity activity) {
		calls.add("logout");
	}

	/** Answers 0 when paid, else 1, with the order id. */
	public static void pay(Activity activity, String orderId, String amount, String goodsName,
			String roleName, Callback callback) {
		calls.add("pay " + orderId + " " + amount + " " + goodsName + " " + roleName);
		answer(callback, pays ? 0 : 1, orderId);
	}

	public static void exit(Activity activity, Callback callback) {
		calls.add("exit");
		answer(callback, 0);
	}

	public static void setRoleData(String roleId, String roleName, String serverId, String serverName) {
		calls.add("role " + roleId + " " + roleName + " " + serverId + " " + serverName);
	}

	public static void onLifecycle(Activity activity, String event) {
		calls.add(event);
	}

	private static void answer(final Callback callback, final int code, final String... values) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(code, values);
			}
		});
	}
}

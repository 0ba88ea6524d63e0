package com.excelliance.kxqp.sdk;

import android.content.Context;

/** Stand-in for the update service: there is never an update, so it answers 0 at once. */
public class GameSdk {
	public static void queryUpdate(Context context, IQueryUpdateCallback callback) {
		callback.onUpdateResult(0);
	}
}

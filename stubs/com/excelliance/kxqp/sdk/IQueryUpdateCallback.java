package com.excelliance.kxqp.sdk;

/** Stand-in for the update service's answer callback. */
public interface IQueryUpdateCallback {
	void onUpdateResult(int result);
}

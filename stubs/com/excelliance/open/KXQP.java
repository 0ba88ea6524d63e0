package com.excelliance.open;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the update service's entry activity: it starts the app's launcher and finishes. */
public class KXQP extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		finish();
	}
}

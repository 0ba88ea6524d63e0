package com.go.SLGSanGuo;

/**
 * What the notification side may do: CheckNotificationPermission sets whether it may vibrate.
 */
public class UnityNotificationManager {
	public static boolean vibratePermission = false;
}

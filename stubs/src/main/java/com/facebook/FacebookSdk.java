// Stand-in for the Facebook Android SDK's FacebookSdk: keeps the app id and the initialized flag, or fails to initialize when a test says so.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static String applicationId;
	private static boolean initialized;
	/** Tests: while true, sdkInitialize leaves the SDK uninitialized. */
	public static boolean failInit;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static void sdkInitialize(Context context) {
		initialized = !failInit;
	}

	public static String getSdkVersion() {
		return "stand-in";
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
	}

	public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
	}
}

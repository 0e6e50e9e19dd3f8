// Stand-in for the Facebook Android SDK's FacebookSdk: keeps the app id and the initialized flag.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static String applicationId;
	private static boolean initialized;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static void sdkInitialize(Context context) {
		initialized = true;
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

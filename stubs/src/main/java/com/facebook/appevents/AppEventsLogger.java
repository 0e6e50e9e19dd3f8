// Stand-in for the Facebook SDK's AppEventsLogger: logs each event and records it for tests.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	/** Every logged event: its parameters plus "_eventName" and, when given, "_valueToSum". */
	public static final List<Bundle> logged = new ArrayList<>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		log(eventName, null, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum) {
		log(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	private static void log(String eventName, Double valueToSum, Bundle parameters) {
		Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
		event.putString("_eventName", eventName);
		if (valueToSum != null) {
			event.putDouble("_valueToSum", valueToSum);
		}
		Log.i("AppEventsLogger", event.toString());
		logged.add(event);
	}
}

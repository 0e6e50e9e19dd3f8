// Stand-in for Firebase Analytics: logs and records each event and consent setting (no upload).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    /** (name, copy of the parameters) of each logged event. */
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());
    /** A copy of each consent setting. */
    public static final List<Map<ConsentType, ConsentStatus>> consents = Collections.synchronizedList(new ArrayList<Map<ConsentType, ConsentStatus>>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
        // Any name is recorded here, null or malformed included; real Firebase Analytics checks
        // event names (letters, digits and underscores, starting with a letter, at most 40
        // characters) and drops events that fail.
        events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        Log.d("FirebaseAnalytics", "setConsent " + consentSettings);
        consents.add(new HashMap<>(consentSettings));
    }

    public static class Event {
        public static final String LOGIN = "login", LEVEL_UP = "level_up", TUTORIAL_COMPLETE = "tutorial_complete",
                PURCHASE = "purchase", SIGN_UP = "sign_up";
    }

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }
}

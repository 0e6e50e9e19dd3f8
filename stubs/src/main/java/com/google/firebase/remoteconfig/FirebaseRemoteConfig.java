// Stand-in for Firebase Remote Config: a fetch activates the values of the app's asset remote_config.json (none if absent).
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private final Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** One per FirebaseApp. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Later reads the asset (a flat JSON object), activates its values and completes with true. */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            activate();
            // Always true, even when the asset is missing; the real task gives false when the
            // fetched values were already active, and fails when fetching fails.
            source.setResult(true);
        });
        return source.getTask();
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(values);
    }

    private synchronized void activate() {
        values.clear();
        try (InputStream in = app.getApplicationContext().getAssets().open("remote_config.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, value(json.optString(key)));
            }
        } catch (Exception e) {
            Log.w("FirebaseRemoteConfig", "no remote config: " + e);
        }
    }

    private static FirebaseRemoteConfigValue value(final String s) {
        return new FirebaseRemoteConfigValue() {
            @Override
            public boolean asBoolean() {
                // Any other text gives false; real Firebase throws IllegalArgumentException unless
                // the value matches false, 0, f, no, n or off, or is empty.
                return s.matches("(?i)1|true|t|yes|y|on");
            }

            @Override
            public String asString() {
                return s;
            }
        };
    }
}

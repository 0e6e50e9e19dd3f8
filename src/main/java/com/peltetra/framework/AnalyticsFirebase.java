/*
 * Forwards the framework's analytics events to Firebase Analytics, sending each one under either a
 * name from developer info or a Firebase standard event. The constructor initialises Firebase,
 * reads developer info, and builds a map of prediction keys that all start as false. It then
 * starts a Remote Config fetch whose completion callback sets each listed key to its fetched
 * boolean. logEvent reads that map, so prediction events follow a login only once the callback has
 * set a key to true. Custom events can be renamed through a JSON object taken from developer info.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsFirebase implements InterfaceAnalytics {
    private static final String LOG_TAG = "AnalyticsFirebase";
    /**
     * Static, so the most recently constructed instance's analytics and Remote Config handles are
     * shared. It stays null if construction failed before getInstance, which logEvent checks.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String mFirebaseRegistrationEventName="";
    private String mFirebaseLoginEnventName="";
    private String mFirebasePayEventName="";
    private String mFirebaseLevelUpEventName="";
    private String mFirebaseTutorialCompleteEventName="";
    /**
     * JSON object text that maps incoming custom event names to the names sent to Firebase. It is
     * read only when customerEventNameMapSwith is true.
     */
    private String mFirebaseCustomerEventNameJSON="";
    private Boolean customerEventNameMapSwith = false;
    /**
     * Comma-separated Remote Config keys; each trimmed entry becomes a key of mKeyMap.
     */
    private String mFirebasePredictionRemoteConfigKeys="";
    private Context context;
    /**
     * Maps each prediction key to an enabled flag. All flags start false and are updated by the
     * Remote Config callback; the map is null if construction failed before it was built.
     */
    private Hashtable<String, Boolean> mKeyMap;

    public AnalyticsFirebase(Context context) {
        Log.d(LOG_TAG, "AnalyticsFirebase() invoked!");
        this.context = context;
        // Firebase initialisation is skipped for a null context. Any exception thrown by the steps
        // in the try block is caught and logged, which leaves later fields unset.
        if (context != null) {
            init(context);
        }
        try {
            configDeveloperInfo(Wrapper.getDeveloperInfo());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Splitting "a, b" yields the keys "a" and "b" after trimming, and an empty setting
            // yields one empty key. A missing setting makes split throw, so the catch runs with
            // mKeyMap still null.
            String [] keyArr = mFirebasePredictionRemoteConfigKeys.split(",");
            mKeyMap = new Hashtable<>();
            for (String key : keyArr) {
                mKeyMap.put(key.trim(), false);
            }
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Default settings are applied; no fetch interval or default values are set here.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The context is cast to Activity so the listener is tied to that activity's
            // lifecycle. A non-Activity context throws here, and the catch handles it.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener((Activity)context, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        Log.d(LOG_TAG, "Config params updated: " + updated);
                    } else {
                        Log.e(LOG_TAG, "Fetch failed");
                    }
                    // getAll runs after both success and failure, so previously activated values
                    // still update the map when a fetch fails. Only keys listed in developer info
                    // are copied, as booleans; all other keys are logged and ignored.
                    Map<String, FirebaseRemoteConfigValue> map= mFirebaseRemoteConfig.getAll();
                    for(String key : map.keySet()) {
                        if(mKeyMap.containsKey(key)) {
                            FirebaseRemoteConfigValue  value = map.get(key);
                            mKeyMap.put(key, value.asBoolean());
                            Log.i(LOG_TAG, "Entry of RemoteConfig: {" + key + " : " + value.asString() + "}");
                        } else {
                            Log.w(LOG_TAG, "Entry lack of this key: {" + key + "}and will not trace.");
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, "mFirebaseAnalytics init fail");
        }
    }

    public FirebaseApp init(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        Log.i(LOG_TAG, "configDeveloperInfo" + cpInfo);
        // parseBoolean gives false for a missing value or any value other than "true", so renaming
        // is on only when the setting is "true" in any letter case. Missing event-name keys set
        // their fields to null, which dealFireBaseAnalytics treats the same as empty.
        this.customerEventNameMapSwith = Boolean.parseBoolean(cpInfo.get("firebaseCustomerEventNameMapSwith"));
        this.mFirebaseRegistrationEventName = cpInfo.get("firebaseRegistrationEventName");
        this.mFirebaseLoginEnventName = cpInfo.get("firebaseLoginEnventName");
        this.mFirebasePayEventName = cpInfo.get("firebasePayEventName");
        this.mFirebaseLevelUpEventName = cpInfo.get("firebaseLevelUpEventName");
        this.mFirebaseTutorialCompleteEventName = cpInfo.get("firebaseTutorialCompleteEventName");
        this.mFirebaseCustomerEventNameJSON = cpInfo.get("firebaseCustomerEventNameJSON");
        this.mFirebasePredictionRemoteConfigKeys = cpInfo.get("firebasePredictionRemoteConfigKeys");

    }
    @Override
    public void logEvent(String eventId) {

    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> events) {
        Log.d(LOG_TAG, "logEvent(String, Hashtable) invoked!");
        Log.d(LOG_TAG, "eventId = " + eventId);
        Log.d(LOG_TAG, "events = " + events);
        // Events are dropped, not queued, when construction failed before the analytics instance
        // was obtained. eventId must be non-null for the comparisons that follow.
        if (null == mFirebaseAnalytics) {
            Log.e(LOG_TAG, "mFirebaseAnalytics == null");
            return;
        }
        if (eventId.equals("completed_login")) {
            Bundle params = new Bundle();
            params.putString("gameUserId",events.get("game_user_id"));
            params.putString("serverId",events.get("server_id"));
            dealFireBaseAnalytics(params, mFirebaseLoginEnventName, FirebaseAnalytics.Event.LOGIN);
            // After the login event, one extra event is logged for each prediction key that is
            // currently true. It is named by the lowercased key and carries the same user and
            // server params; for example, a true key "Spender" logs "spender".
            if(mKeyMap != null) {
                for (String key : mKeyMap.keySet()) {
                    if(mKeyMap.get(key)){
                        Log.d(LOG_TAG, "Prediction Event: " + key.toLowerCase());
                        mFirebaseAnalytics.logEvent(key.toLowerCase(), params);
                    }
                }
            }
            Log.d(LOG_TAG, "====== fbase completeAnalytics ====== ");
        } else if (eventId.equals("user_update")) {
            Bundle params = new Bundle();
            params.putString("gameUserId",events.get("game_user_id"));
            params.putString("serverId",events.get("server_id"));
            dealFireBaseAnalytics(params, mFirebaseLevelUpEventName, FirebaseAnalytics.Event.LEVEL_UP);
            Log.d(LOG_TAG, "====== fbase completeAnalytics ====== ");
        } else if (eventId.equals("completed_tutorial")) {
            Bundle params = new Bundle();
            params.putString("gameUserId",events.get("game_user_id"));
            params.putString("serverId",events.get("server_id"));
            dealFireBaseAnalytics(params, mFirebaseTutorialCompleteEventName, FirebaseAnalytics.Event.TUTORIAL_COMPLETE);
            Log.d(LOG_TAG, "====== fbase completeAnalytics ====== ");
        } else if (eventId.equals("completed_pay")) {
            // The price is parsed before the Bundle is built, so a missing or non-numeric price
            // throws and nothing is logged.
            double price = Double.parseDouble(events.get("price"));
            Bundle params = new Bundle();
            params.putString("gameUserId",events.get("game_user_id"));
            params.putString("serverId",events.get("server_id"));
            params.putString("itemid", events.get("content_id"));
            params.putString("currency", events.get("currency"));
            params.putDouble("price",price);
            dealFireBaseAnalytics(params, mFirebasePayEventName, FirebaseAnalytics.Event.PURCHASE);
            Log.d(LOG_TAG, "====== fbase purchaseAnalytics ====== ");

        } else if (eventId.equals("completed_registration")) {
            Bundle params = new Bundle();
            params.putString("gameUserId",events.get("game_user_id"));
            params.putString("serverId",events.get("server_id"));
            dealFireBaseAnalytics(params, mFirebaseRegistrationEventName, FirebaseAnalytics.Event.SIGN_UP);
            Log.d(LOG_TAG, "====== fbase registerAnalytics ====== ");
        }
        else if ("custom".equals(eventId)) {
            Log.d(LOG_TAG, "EVENT_NAME_CUSTOM start! custom analytics invoke!");

            String customEvent = events.get("custom_event_name");
            String customEventValue = events.get("other");
            // With renaming on, the mapped name serves as both the event name and the single
            // parameter key holding the "other" value. If the custom name is absent from the JSON
            // or the text is not valid JSON, a JSONException is printed and no event is sent.
            if(this.customerEventNameMapSwith) {
                try {
                    JSONObject customerEventNameJsonObject = new JSONObject(mFirebaseCustomerEventNameJSON);
                    Bundle params = new Bundle();
                    params.putString(customerEventNameJsonObject.getString(customEvent), customEventValue);
                    mFirebaseAnalytics.logEvent(customerEventNameJsonObject.getString(customEvent), params);
                    Log.d(LOG_TAG,"origin customEvent is : " + customEvent);
                    Log.d(LOG_TAG,"final customEvent is : " + customerEventNameJsonObject.getString(customEvent));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Without renaming, the incoming custom name serves as both the event name and the
                // parameter key.
                Bundle params = new Bundle();
                params.putString(customEvent, customEventValue);
                Log.d(LOG_TAG,"customEvent is : " + customEvent);
                mFirebaseAnalytics.logEvent(customEvent, params);
            }
        }
    }
    /**
     * A configured name that is non-null and non-empty takes precedence; otherwise the Firebase
     * standard event constant is used. The same bundle is sent either way.
     */
    public void dealFireBaseAnalytics(Bundle bundle, String selfDefineEventName,String fireBaseEvent) {
        Log.d(LOG_TAG, "selfDefineEventName : " + selfDefineEventName);
        Log.d(LOG_TAG, "fireBaseEvent : " + fireBaseEvent);

        if (selfDefineEventName != null && !selfDefineEventName.isEmpty()) {
            //当外部配置的事件名不为空时，发送外部事件名的分析
            Log.d(LOG_TAG, "do selfDefineEvent");
            mFirebaseAnalytics.logEvent(selfDefineEventName, bundle);
        } else {
            //当外部配置的事件名为空时，发送firebase的默认事件名
            Log.d(LOG_TAG, "do fireBaseEvent");
            mFirebaseAnalytics.logEvent(fireBaseEvent, bundle);

        }
    }
    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public void setSessionContinueMillis(int mills) {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

    @Override
    public void logError(String errorId, String message) {

    }

    @Override
    public void setCaptureUncaughtException(boolean enabled) {

    }

    /**
     * Returns a fixed string rather than asking the Firebase SDK at runtime, as do the two methods
     * that follow.
     */
    @Override
    public String getSDKVersion() {
        return "17.3.4";
    }

    @Override
    public String getPluginVersion() {
        return "1";
    }

    @Override
    public String getPluginId() {
        return "700021";
    }
}

/*
 * Translates the framework's generic analytics calls into Facebook app events. logEvent(String,
 * Hashtable) matches the event id against a fixed set of names, copies selected map entries into a
 * Bundle under the SDK's parameter constants, and hands the Bundle to FacebookWrapper. The version
 * and id queries are answered by FacebookWrapper as well.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;

import java.util.Hashtable;

public class AnalyticsFacebook implements InterfaceAnalytics {
    private static final String TAG = "RSDK-" + AnalyticsFacebook.class.getSimpleName();
    private static InterfaceAnalytics mAnalyticsInterface;
    private static Activity mActivity;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Each new instance
     * replaces the static activity and interface references that all instances share.
     */
    public AnalyticsFacebook(Context context) {
        mActivity = (Activity) context;
        mAnalyticsInterface = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {

    }

    @Override
    public void logEvent(String eventId) {
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> events) {
        Log.d(TAG, "logEvent(String, Hashtable) invoked!");
        Log.d(TAG, "eventId = " + eventId);
        Log.d(TAG, "events = " + events);
        // eventId must be non-null. Ids other than the four checked here are not logged, and
        // "activated_app" is matched but also logs nothing.
        if (eventId.equals("completed_registration")) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, events.get("registration_method"));
            FacebookWrapper.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } else if(eventId.equals("completed_pay")) {
            Log.d(TAG, events.get("num_items") + "_" + events.get("content_type"));
            Bundle params = new Bundle();
            // The SDK's item-count parameter is filled from "num_transactions", while "num_items"
            // only prefixes the content type: num_items "3" and content_type "gem" give content
            // type "3_gem".
            params.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, events.get("num_transactions"));
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, events.get("num_items") + "_" + events.get("content_type"));
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, events.get("content_id"));
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, events.get("currency"));
            // The amount comes from "price", which must be a decimal string. If it is missing or
            // unparseable, Double.parseDouble throws and the purchase is not logged.
            FacebookWrapper.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Double.parseDouble(events.get("price")), params);
        } else if(eventId.equals("activated_app")) {

        } else if (eventId.equals("completed_tutorial")) {
            Bundle params = new Bundle();
            // Tutorial completion is always reported as successful, with the fixed value "1".
            params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "1");
            FacebookWrapper.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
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

    @Override
    public String getSDKVersion() {
        return FacebookWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return FacebookWrapper.getPluginVersion();
    }

    @Override
    public String getPluginId() {
        return FacebookWrapper.getPluginId();
    }
}

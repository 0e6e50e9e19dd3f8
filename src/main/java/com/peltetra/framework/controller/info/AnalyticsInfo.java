package com.peltetra.framework.controller.info;

import com.peltetra.Util.WrapperUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events table InterfaceAnalytics.logEvent takes, built from the info JSON: game_user_id,
 * server_id, price, currency, content_id, content_type, num_items, num_transactions,
 * registration_method, custom_event_name, other.
 */
public class AnalyticsInfo extends Hashtable<String, String> {

    public AnalyticsInfo(String json) throws JSONException {
        super(WrapperUtil.toHashtable(new JSONObject(json)));
    }
}

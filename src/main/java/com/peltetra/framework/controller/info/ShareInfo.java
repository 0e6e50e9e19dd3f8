package com.peltetra.framework.controller.info;

import com.peltetra.Util.WrapperUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share table, built from the info JSON: "data" is the share JSON {callbackHandler,
 * useMessenger, link, caption, description}.
 */
public class ShareInfo extends Hashtable<String, String> {

    public ShareInfo(String json) throws JSONException {
        super(WrapperUtil.toHashtable(new JSONObject(json)));
    }
}

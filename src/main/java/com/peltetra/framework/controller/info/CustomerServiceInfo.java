package com.peltetra.framework.controller.info;

import com.peltetra.Util.WrapperUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer service request, built from the info JSON.
 */
public class CustomerServiceInfo extends Hashtable<String, String> {

    public CustomerServiceInfo(String json) throws JSONException {
        super(WrapperUtil.toHashtable(new JSONObject(json)));
    }
}

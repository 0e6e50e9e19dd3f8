package com.peltetra.framework.java;

import org.json.JSONObject;

/**
 * The one argument (a String or a JSONObject) of a plug-in method called by name.
 */
public class RSDKParam {
	private final Object mValue;

	public RSDKParam(String value) {
		mValue = value;
	}

	public RSDKParam(JSONObject value) {
		mValue = value;
	}

	public Object getValue() {
		return mValue;
	}
}

// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject body;

	GraphResponse(JSONObject body) {
		this.body = body;
	}

	public FacebookRequestError getError() {
		return null;
	}

	public JSONObject getJSONObject() {
		return body;
	}

	@Override
	public String toString() {
		return "{Response: " + body + "}";
	}
}

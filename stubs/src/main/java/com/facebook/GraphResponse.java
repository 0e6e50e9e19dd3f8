// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject body;
	private final FacebookRequestError error;

	GraphResponse(JSONObject body) {
		this(body, null);
	}

	GraphResponse(JSONObject body, FacebookRequestError error) {
		this.body = body;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public JSONObject getJSONObject() {
		return body;
	}

	@Override
	public String toString() {
		return "{Response: " + body + "}";
	}
}

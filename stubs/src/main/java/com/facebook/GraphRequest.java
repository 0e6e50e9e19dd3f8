// Stand-in for the Facebook SDK's GraphRequest: answers "me" and "me/friends" from the stand-in user of the token, or a Graph error when a test says so.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public static final String USER_ID = "10000000001";
	public static final String USER_NAME = "Stand-in User";
	public static final String USER_EMAIL = "stand-in.user@example.com";
	/** The stand-in user's friends: id, name, picture file. */
	public static final String[][] FRIENDS = {
			{"10000000002", "Friend One", "p.png"}, {"10000000003", "Friend Two", "p.gif"}};

	/** Tests: the next request answers a Graph error. */
	public static boolean failNext;
	/** Tests: the friends answer links this URL as its next page. */
	public static String nextPage;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray array, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback meCallback;
	private final GraphJSONArrayCallback friendsCallback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback me, GraphJSONArrayCallback friends) {
		this.token = token;
		this.meCallback = me;
		this.friendsCallback = friends;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
		return new GraphRequest(token, null, callback);
	}

	/** Fields are not filtered: every answer carries all the fields it has. */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::executeAndWait);
	}

	public GraphResponse executeAndWait() {
		if (failNext) {
			failNext = false;
			GraphResponse response = new GraphResponse(null, new FacebookRequestError());
			if (friendsCallback != null) {
				friendsCallback.onCompleted(null, response);
			} else {
				meCallback.onCompleted(null, response);
			}
			return response;
		}
		try {
			if (friendsCallback != null) {
				JSONArray data = new JSONArray();
				if (token.getPermissions().contains("user_friends")) {
					for (String[] f : FRIENDS) {
						data.put(user(f[0], f[1], f[2]));
					}
				}
				GraphResponse response = new GraphResponse(new JSONObject().put("data", data)
						.put("paging", new JSONObject().put("cursors", new JSONObject()).put("next", nextPage)));
				friendsCallback.onCompleted(data, response);
				return response;
			}
			JSONObject me = user(token.getUserId(), USER_NAME, "me.png");
			if (token.getPermissions().contains("email")) {
				me.put("email", USER_EMAIL);
			}
			GraphResponse response = new GraphResponse(me);
			meCallback.onCompleted(me, response);
			return response;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject user(String id, String name, String picture) throws JSONException {
		JSONObject url = new JSONObject().put("url", "https://127.0.0.1:18765/picture/" + id + "/" + picture);
		return new JSONObject().put("id", id).put("name", name).put("picture", new JSONObject().put("data", url));
	}
}

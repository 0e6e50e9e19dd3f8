// Stand-in for the Facebook SDK's GameRequestDialog: every request is posted and succeeds, sent to the stand-in user's friends.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no dialog, unlike the Facebook SDK: show ignores its content and always posts a success on
 * the main looper naming every FRIENDS entry.
 */
public class GameRequestDialog {
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(GameRequestContent content) {
		final Result result = new Result(String.valueOf(System.nanoTime()));
		for (String[] friend : GraphRequest.FRIENDS) {
			result.recipients.add(friend[0]);
		}
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
	}

	public static final class Result {
		private final String requestId;
		private final List<String> recipients = new ArrayList<>();

		private Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}
}

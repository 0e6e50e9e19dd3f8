// Stand-in for the Facebook SDK's ShareDialog: every share is posted and succeeds with a new post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	/**
	 * No dialog appears and the content is ignored; unlike the real dialog, which can be
	 * cancelled, this always succeeds.
	 */
	public void show(ShareLinkContent content) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		final String postId = (token == null ? GraphRequest.USER_ID : token.getUserId()) + "_" + System.nanoTime();
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Sharer.Result(postId)));
	}
}

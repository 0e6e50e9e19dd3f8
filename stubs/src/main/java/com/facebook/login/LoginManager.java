// Stand-in for the Facebook SDK's LoginManager: logs the stand-in user in with the asked permissions, or cancels when a test says so.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
	/** Tests: the next login is cancelled. */
	public static boolean cancelNext;
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final boolean cancel = cancelNext;
		cancelNext = false;
		// Permissions granted before stay granted, as with the real login.
		Set<String> granted = new HashSet<>(permissions);
		granted.add("public_profile");
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null && GraphRequest.USER_ID.equals(current.getUserId())) {
			granted.addAll(current.getPermissions());
		}
		final AccessToken token = new AccessToken(UUID.randomUUID().toString(), GraphRequest.USER_ID, granted,
				new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback == null) {
				return;
			}
			if (cancel) {
				callback.onCancel();
			} else {
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}

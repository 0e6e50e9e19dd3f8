// Stand-in for the Facebook SDK's AppLinkData: the deferred app link, none unless a test sets one.
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
	/** Tests: the deferred app link the next fetch hands over (null: none). */
	public static AppLinkData deferred;
	private final String ref;

	public AppLinkData(String ref) {
		this.ref = ref;
	}

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
		final AppLinkData data = deferred;
		new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(data));
	}

	public String getRef() {
		return ref;
	}
}

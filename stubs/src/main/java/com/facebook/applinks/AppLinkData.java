// Stand-in for the Facebook SDK's AppLinkData: no deferred app link is ever installed here, so the fetch hands over none.
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
		new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(null));
	}

	public String getRef() {
		return null;
	}
}

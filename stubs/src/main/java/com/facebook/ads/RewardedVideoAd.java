// Stand-in for Facebook Audience Network's RewardedVideoAd: loads (fails on an empty placement id), shows, completes, closes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
	private final String placementId;
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public RewardedVideoAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public static class RewardedVideoLoadAdConfig {
		RewardedVideoAdListener listener;
		RewardData rewardData;
	}

	public static class RewardedVideoAdLoadConfigBuilder extends RewardedVideoLoadAdConfig {
		public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
			return this;
		}

		public RewardedVideoAdLoadConfigBuilder withRewardData(RewardData rewardData) {
			this.rewardData = rewardData;
			return this;
		}

		public RewardedVideoLoadAdConfig build() {
			return this;
		}
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
		return new RewardedVideoAdLoadConfigBuilder();
	}

	public void loadAd(RewardedVideoLoadAdConfig config) {
		listener = config.listener;
		// No ad is fetched: any non-empty placement id loads on the next main-looper turn, and the
		// reward data is ignored.
		post(() -> {
			if (TextUtils.isEmpty(placementId)) {
				listener.onError(this, new AdError("Invalid placement id"));
			} else {
				loaded = true;
				listener.onAdLoaded(this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		// No video appears; impression, completion and close are all reported together on the next
		// main-looper turn.
		post(() -> {
			listener.onLoggingImpression(this);
			listener.onRewardedVideoCompleted();
			listener.onRewardedVideoClosed();
		});
		return true;
	}

	public void destroy() {
		loaded = false;
		listener = null;
	}

	private void post(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				r.run();
			}
		});
	}
}

// Stand-in for AppLovin MAX's MaxRewardedAd: one per ad unit id; loads, shows, pays revenue and rewards before hiding.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads fail only while failLoads is set, and a shown ad fires displayed, revenue, reward and
 * hidden back to back in one main-thread post, where the SDK's loads can fail on their own and its
 * ads play out over time.
 */
public class MaxRewardedAd {
    /** Tests: while true, every load fails with a no-fill MaxError (code 204). */
    public static boolean failLoads;
    /** Tests: while true, the user closes a shown ad before earning the reward. */
    public static boolean closeEarly;
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInMaxAd ad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        final boolean fail = failLoads;
        StandInMaxAd.post(() -> {
            if (fail) {
                listener.onAdLoadFailed(adUnitId, StandInMaxAd.NO_FILL);
            } else {
                ad = new StandInMaxAd(MaxAdFormat.REWARDED, adUnitId);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement, String customData) {
        final StandInMaxAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        shown.placement = placement;
        final boolean rewarded = !closeEarly;
        StandInMaxAd.post(() -> {
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            if (rewarded) {
                listener.onUserRewarded(shown, new MaxReward() {
                });
            }
            listener.onAdHidden(shown);
        });
    }
}

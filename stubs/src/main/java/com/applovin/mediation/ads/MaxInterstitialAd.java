// Stand-in for AppLovin MAX's MaxInterstitialAd: loads, then shows and hides.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/**
 * Loads always succeed, unlike the SDK; showing a loaded ad reports displayed and then hidden in
 * one post, and with none loaded does nothing.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private StandInMaxAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInMaxAd.post(() -> {
            ad = new StandInMaxAd(MaxAdFormat.INTERSTITIAL, adUnitId);
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final StandInMaxAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        StandInMaxAd.post(() -> {
            listener.onAdDisplayed(shown);
            listener.onAdHidden(shown);
        });
    }
}

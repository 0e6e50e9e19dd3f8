// Stand-in for AppLovin MAX's MaxAdView: a banner view whose loads succeed until it is destroyed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Every load succeeds on the main thread with a new banner ad, unlike the SDK, whose loads can
 * fail; destroy only drops the listener.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInMaxAd.post(() -> {
            if (listener != null) {
                listener.onAdLoaded(new StandInMaxAd(MaxAdFormat.BANNER, adUnitId));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

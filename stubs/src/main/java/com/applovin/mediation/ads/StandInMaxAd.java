// Part of the AppLovin MAX stand-in: the ad a load hands out (network "AppLovin", a new creative id, revenue 0.01) and the no-fill error.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

/**
 * Every ad reports revenue 0.01 and network "AppLovin", and creative ids count up from creative-1
 * across all formats, where the SDK's ads carry values from the network that served them.
 */
final class StandInMaxAd implements MaxAd {
    static final MaxError NO_FILL = new MaxError() {
        @Override
        public int getCode() {
            return 204;
        }

        @Override
        public String getMessage() {
            return "No Fill";
        }

        @Override
        public String getAdLoadFailureInfo() {
            return "AppLovin: no ad to show";
        }

        @Override
        public String toString() {
            return "MaxError{code=204, message=No Fill}";
        }
    };
    private static int creatives;
    private final MaxAdFormat format;
    private final String adUnitId;
    private final String creativeId = "creative-" + ++creatives;
    String placement;

    StandInMaxAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public double getRevenue() {
        return 0.01;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return placement;
    }
}

// Stand-in for AppLovin MAX's MaxAd: a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getNetworkName();

    String getCreativeId();

    double getRevenue();

    String getAdUnitId();

    String getPlacement();
}

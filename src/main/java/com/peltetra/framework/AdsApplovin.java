package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * AppLovin ad plug-in. Each by-name method starts the ApplovinWrapper call whose result comes back
 * through RSDKAds.onCustomFunctionCallBack under the plugin id followed by that method's name.
 */
public class AdsApplovin implements InterfaceAds {
    private static final String LOG_TAG = "AdsApplovin";

    public AdsApplovin(Context context) {
        configDeveloperInfo(context, Wrapper.getDeveloperInfo());
    }

    /**
     * LOG_TAG is also the class name under which ApplovinWrapper looks up the plugin id and name.
     */
    private void configDeveloperInfo(Context context, Hashtable<String, String> cpInfo) {
        ILoginCallback callback = new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                Log.d(LOG_TAG, "initSDK success code=" + code + " msg=" + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(LOG_TAG, "initSDK failed code=" + code + " msg=" + msg);
            }
        };
        ApplovinWrapper.getInstance().initSDK(context, LOG_TAG, cpInfo, this, callback);
    }

    /**
     * Loads the rewarded ad; each load answers "false" under isAdCapped. The reward payload is
     * built from this string, so it starts as an empty JSON object.
     */
    public void isAdCapped() {
        ApplovinWrapper.getInstance().createReward("{}");
    }

    /**
     * info is JSON {gameUserId, customData, rewardAmount}.
     */
    public void showAd(String info) {
        ApplovinWrapper.getInstance().showReward(info);
    }

    public void isInterstitialAdCapped() {
        ApplovinWrapper.getInstance().createInterstitialAd();
    }

    public void showInterstitialAd() {
        ApplovinWrapper.getInstance().showInterstitialAd();
    }

    public void showBannerAd() {
        ApplovinWrapper.getInstance().createBannerAd();
    }

    public void closeBannerAd() {
        ApplovinWrapper.getInstance().closeBannerAd();
    }
}

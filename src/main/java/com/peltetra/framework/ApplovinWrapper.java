/*
 * Connects a host plugin framework to the AppLovin MAX SDK through one shared instance, running
 * banner, rewarded and interstitial ads and a one-time consent overlay. initSDK must run first: it
 * stores the Context that every later method casts to Activity, records the plugin id and starts
 * SDK initialization on the main thread. The create methods build and load each ad type, and the
 * show methods then present an ad that is ready. Outcomes return to the host as JSON strings such
 * as {"code":0,"data":...} through RSDKAds.onCustomFunctionCallBack, under keys made of the plugin
 * id plus a name. The rewarded flow shares creativeId, customData and adRewarded between
 * showReward and the listener callbacks, and paid revenue goes to Adjust and Firebase Analytics.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pttracker.engine.controller.DataHandle;
import com.peltetra.framework.applovin.R;
import com.peltetra.framework.java.RSDKAds;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared instance, but the public constructor still allows separate
 * instances, and each of those keeps its own context, ads and flags.
 */
public class ApplovinWrapper {
    private static final String LOG_TAG = "ApplovinWrapper";
    /**
     * Returned as is by getSDKVersion and getPluginVersion.
     */
    private final String SDK_VERSION = "1.0";
    private final String PLUGIN_VERSION = "1.0_1.0";
    /**
     * Set only by the first initSDK call. Banner, reward, interstitial, consent and close code all
     * cast it to Activity, so it must be an Activity before those run.
     */
    private Context mContext = null;
    private String mClassName;
    private String mPluginId;
    private String mPluginName;
    private boolean isLogined = false;
    private boolean isInited = false;
    /**
     * The user fields start empty and are read only through their getters, which
     * getUserIDWithPrefix joins.
     */
    private String sUid = "";
    private String userIDPrefix = "";
    private String userType = "";

    private InterfaceAds mAdsAdapter = null;
    /**
     * Set in onUserRewarded and read in onAdHidden to choose between the success and failure
     * showAd report. It is cleared only on the success path.
     */
    private boolean adRewarded = false;
    /**
     * Assigned in showPrivacy and holds the consent-shown flag.
     */
    private SharedPreferences sp;
    private MaxAdView adView;
    private MaxRewardedAd rewardedAd;

    /**
     * Starts at 0, so the first checkInterval call sees a very large gap and returns false.
     */
    private long lastTimeMillis;
    private String adRewardRet = "";

    /**
     * Caller data from showReward, passed into showAd, echoed in the rewarded success payload and
     * then reset to "".
     */
    private String customData;
    /**
     * Creative id of the most recently loaded rewarded ad, taken in onAdLoaded and sent back in
     * the success payload.
     */
    private String creativeId = "";
    /**
     * Count of consecutive rewarded load failures, which sets the retry delay. A successful load
     * resets it to 0.
     */
    private int retryAttempt = 0;
    /**
     * Makes sure only the first banner load attaches the view. closeBannerAd resets it.
     */
    boolean isAdLoaded;


    private static ApplovinWrapper mInstance;
    /**
     * The first call builds the instance under the class lock, and later calls return that same
     * object.
     */
    public static ApplovinWrapper getInstance() {
        if (mInstance == null) {
            synchronized (ApplovinWrapper.class) {
                if (mInstance == null) {
                    mInstance = new ApplovinWrapper();
                }
            }
        }
        return mInstance;
    }

    public ApplovinWrapper() {
    }

    /**
     * When the adapter is an InterfaceAds it replaces the stored one on every call, even after
     * init. The rest runs only once: a repeat call returns true at once and never calls the
     * listener again.
     */
    public boolean initSDK(final Context context, String className, final Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener) {
        if ((adapter instanceof InterfaceAds)) {
            this.mAdsAdapter = ((InterfaceAds) adapter);
        }
        if (this.isInited) {
            return this.isInited;
        }
        // Set before any setup work, so later calls skip setup even if something below fails.
        this.isInited = true;
        this.mContext = context;
        this.mClassName = className;
        // This id prefixes every callback key, for example pluginId + "showAd".
        this.mPluginId = PluginWrapper.getSuportPluginId(this.mClassName);
        this.mPluginName = PluginWrapper.getSuportPluginname(this.mClassName);
        // Registers lifecycle hooks whose handlers are all empty.
        setActivityCallback();
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                // The mediation provider must be set before initializeSdk so the SDK starts in MAX
                // mode.
                AppLovinSdk.getInstance(mContext).setMediationProvider("max");
                AppLovinSdk.initializeSdk(mContext, new AppLovinSdk.SdkInitializationListener() {
                            @Override
                            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                                Log.i(LOG_TAG, "Country Code\uff1a" + configuration.getCountryCode());
                                // Only the APPLIES consent state opens the overlay. The other two
                                // states only log.
                                if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                                    LogD("Show user consent dialog");
                                    // Show user form.
                                    showPrivacy();

                                } else if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                                    LogD("No need to show consent dialog, proceed with initialization");

                                } else {
                                    LogD("Consent dialog state is unknown");
                                }
                            }
                        }
                );
                // Runs right after initialization is requested and does not wait for
                // onSdkInitialized, so the host is told of success while the SDK may still be
                // starting.
                listener.onSuccessed(0, "");
            }

        });


        // Always true here, because the flag was set above.
        return this.isInited;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginId() {
        return this.mPluginId;
    }

    public String getUserID() {
        return this.sUid;
    }

    public String getPluginName() {
        return this.mPluginName;
    }

    public boolean isLogined() {
        return this.isLogined;
    }

    public boolean isInited() {
        return this.isInited;
    }

    /**
     * Joins prefix and user id with no separator, so prefix "g_" and id "42" give "g_42". With the
     * default empty fields the result is "".
     */
    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
        return getUserIDPrefix() + getUserID();
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + this.userIDPrefix);
        return this.userIDPrefix;
    }

    public String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + this.userType);
        return this.userType;
    }

    /**
     * Every handler in the registered callback is empty, so lifecycle events reaching this plugin
     * change nothing.
     */
    public void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            public void onBackPressed() {
            }

            public void onConfigurationChanged(Configuration newConfig) {
            }

            public void onCreate(Bundle savedInstanceState) {

            }

            public void onDestroy() {
            }

            public void onNewIntent(Intent intent) {
            }

            public void onPause() {
            }

            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            public void onRestart() {
            }

            public void onResume() {
            }

            public void onSaveInstanceState(Bundle outState) {
            }

            public void onStart() {
            }

            public void onStop() {
            }

            public void onWindowFocusChanged(boolean hasFocus) {
            }
        });
    }


    public boolean networkReachable(Context context) {
        try {
            // No active network, or any exception, gives false.
            NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            // isAvailable means connectivity is possible on that network, not that a connection is
            // already up.
            return networkInfo.isAvailable();
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the Log.e overload that takes a throwable only when e is present, so the stack trace is
     * logged as well.
     */
    public void LogE(String msg, Exception e) {
        if (e == null) {
            Log.e( LOG_TAG,msg);
        } else {
            Log.e(LOG_TAG,msg, e);
        }
    }

    /**
     * If Log.d itself throws, the same message is sent again at error level together with the
     * exception.
     */
    public void LogD(String msg) {
        try {
            Log.d(LOG_TAG,msg);
        } catch (Exception e) {
            LogE(msg, e);
        }
    }
    /**
     * Shows the consent overlay at most until the user taps accept. Only the accept button sets
     * the stored flag, so each init where consent applies shows the overlay again until then.
     */
    public void showPrivacy()
    {
        Log.i(LOG_TAG, "Privacy");
        Activity activity = (Activity) mContext;

        // Uses a private preferences file named after the package, so the flag is kept across
        // launches and is lost on uninstall or cleared data.
        sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Returns before any view is inflated once consent has been recorded.
        if (sp.getBoolean("privacy_dialog_shown", false)) {
            return;
        }

        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            // Inflating with attachToRoot false and then calling addView uses the content
            // FrameLayout's layout params and lays the overlay over the existing UI.
            final View root = inflater.inflate(R.layout.applovin_privacy, contentView, false);
            contentView.addView(root);

            Button privacyAccept = root.findViewById(R.id.privacy_accept);
            TextView privacyPolicy = root.findViewById(R.id.privacy_policy);
            TextView privacyTerms = root.findViewById(R.id.privacy_term);

            // Each tap inflates a new full-screen web layer above the consent overlay. Its back
            // button removes only that layer and leaves the overlay in place.
            privacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View root = inflater.inflate(R.layout.webview_privacy, contentView, false);

                    Button backBtn = root.findViewById(R.id.back_btn);
                    backBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.removeView(root);
                        }
                    });
                    WebView webview = root.findViewById(R.id.webview_privacy);
                    webview.loadUrl(activity.getResources().getString(R.string.url_privacy_policy));
                    // For every navigation the client reloads the policy URL and returns true, so
                    // links inside the page keep the viewer on the same document.
                    webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            view.loadUrl(activity.getResources().getString(R.string.url_privacy_policy));
                            return true;
                        }
                    });
                    contentView.addView(root);

                }
            });
            // Works the same way as the policy link but loads the terms of service URL.
            privacyTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View root = inflater.inflate(R.layout.webview_privacy, contentView, false);

                    Button backBtn = root.findViewById(R.id.back_btn);
                    backBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            contentView.removeView(root);
                        }
                    });
                    WebView webview = root.findViewById(R.id.webview_privacy);
                    webview.loadUrl(activity.getResources().getString(R.string.url_term_of_service));
                    // Sends every navigation back to the terms URL in the same way as the policy
                    // viewer.
                    webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            view.loadUrl(activity.getResources().getString(R.string.url_term_of_service));
                            return true;
                        }
                    });
                    contentView.addView(root);
                }
            });
            // Accept is the only path that records consent with AppLovin, stores the flag and
            // removes the overlay.
            privacyAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLovinPrivacySettings.setHasUserConsent(true, activity);

                    editor.putBoolean("privacy_dialog_shown", true);
                    editor.apply();

                    contentView.removeView(root);
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new MaxAdView on each call with the unit id from the developer info and starts
     * loading it. The view is attached later, in onAdLoaded.
     */
    public void createBannerAd(){

        String banner_id = Wrapper.getDeveloperInfo().get("applovin_banner");

        this.adView = new MaxAdView(banner_id, (Activity)this.mContext);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                // MAX banners refresh and call onAdLoaded again. The flag makes only the first
                // load attach the view, and later loads only send the success report again.
                if (!isAdLoaded) {
                    isAdLoaded = true;
                    // Stretch to the width of the screen for banners to be fully functional
                    int heightPx = mContext.getResources().getDimensionPixelSize(R.dimen.banner_height);
                    adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
                    adView.setBackgroundColor(Color.BLACK);

                    final LayoutInflater inflater = LayoutInflater.from(mContext);
                    // The wrapper is inflated without a parent. Its R.id.adView container holds
                    // the ad and is what closeBannerAd later looks up to remove.
                    final View view = inflater.inflate(R.layout.banner, null);
                    final ViewGroup adContainer = view.findViewById(R.id.adView);
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               adContainer.addView(adView);

                                                               ViewGroup contentView = ((Activity) mContext).findViewById(android.R.id.content);

                                                               FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                                               // Bottom gravity in the content FrameLayout pins the
                                                               // banner to the bottom edge over the app UI.
                                                               fp.gravity = Gravity.BOTTOM;

                                                               contentView.addView(view, fp);
                                                           }
                                                       });
                }
                Log.d("Banner", "onAdLoaded: ");


                // Sends {"code":0,"data":"showBannerAd Success"} under pluginId + "showBannerAd"
                // on every load, refreshes included.
                JSONObject jsonData = new JSONObject();

                try {
                    jsonData.put("code", 0);
                    jsonData.put("data", "showBannerAd Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showBannerAd", jsonData.toString());

            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {

            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {

            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {

            }

            // Sends {"code":-1,"data":"showBannerAd fail"} under the same key. The banner has no
            // retry of its own here.
            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                Log.d("Banner", "onAdLoadFailed: " + error.toString());
                JSONObject jsonData = new JSONObject();

                try {
                    jsonData.put("code", -1);
                    jsonData.put("data", "showBannerAd fail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showBannerAd", jsonData.toString());
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                Log.d("Banner", "onAdDisplayFailed: " + error.toString());
            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd ad) {

            }

            @Override
            public void onAdExpanded(@NonNull MaxAd ad) {

            }
        });


        if (adView != null)
        {
            adView.loadAd();
        }




    }
    /**
     * Clears isAdLoaded first so the next banner created can attach again. On the UI thread it
     * detaches and destroys the ad view and removes the R.id.adView view from the content view.
     * Any exception is swallowed, including the NullPointerException raised when no banner was
     * ever created.
     */
    public void closeBannerAd(){
        this.isAdLoaded = false;
        ((Activity)mContext).runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {

                                                   try {
                                                       LogD("closeBannerAd: "+"closeBannerAd");
                                                       // Detaching from the parent before destroy leaves no
                                                       // destroyed view in the layout.
                                                       ViewGroup adViewParent = (ViewGroup) adView.getParent();
                                                       if (adViewParent != null) {
                                                           adViewParent.removeView(adView);
                                                       }
                                                       adView.destroy();

                                                       ViewGroup contentView = ((Activity) mContext).findViewById(android.R.id.content);
                                                       View bannerView = ((Activity) mContext).findViewById(R.id.adView);
                                                       if (bannerView != null ){
                                                           contentView.removeView(bannerView);

                                                       }
                                                   }catch (Exception e)
                                                   {
                                                   }

                                               }
                                           });


    }

    /**
     * MaxRewardedAd.getInstance returns one shared object per unit id, so repeated calls set the
     * listeners again on the same ad. A null id becomes "". The info string captured here, not the
     * one given to showReward, is the base of the success payload.
     */
    public void createReward(final String info){
        String reward_id = Wrapper.getDeveloperInfo().get("applovin_reward");
        LogD("APPLOVIN_REWARD: " + reward_id);
        rewardedAd = MaxRewardedAd.getInstance(reward_id==null?"":reward_id, (Activity)mContext);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onUserRewarded(MaxAd ad, final MaxReward reward) {

                Log.i(LOG_TAG, "onUserRewarded ====");
                // Only records the reward. The host is told later in onAdHidden, once the ad has
                // closed.
                adRewarded= true;

                if (ad != null){
                    // Sends the ad format and network to the tracker, or empty strings when there
                    // is no ad object.
                    DataHandle.traceApplovinAds(ad.getFormat().getDisplayName(), ad.getNetworkName(),"onUserRewarded");
                }else{
                    DataHandle.traceApplovinAds("", "","onUserRewarded");
                }

            }

            @Override
            public void onAdLoaded(MaxAd ad) {


                Log.i(LOG_TAG, "onAdLoaded ====");

                if (ad!= null) {
                    // Keeps the creative id of this load so onAdHidden can report which creative
                    // paid out.
                    creativeId = ad.getCreativeId();
                }

                //isAdCapped
                JSONObject jobj2 = new JSONObject();
                try {
                    jobj2.put("code", 0);
                    jobj2.put("data", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "isAdCapped", jobj2.toString());



                // reset the number of retries for load failures
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (!TextUtils.isEmpty(adUnitId) && error != null) {
                    Log.e(LOG_TAG, "Retry: " + retryAttempt + " onAdLoadFailed\n" +
                            " adUnitId: " + adUnitId + " | errorCode: " + error.getCode() + " | errorMsg: " + error.getMessage() + "\n" +
                            "errorFailureInfo: " + error.getAdLoadFailureInfo());
                } else {
                    Log.e(LOG_TAG, " onAdLoadFailed ");
                }
                try{
                    // Exponential backoff with the exponent capped at 6. Attempts 1, 2 and 3 wait
                    // 2, 4 and 8 seconds, and attempt 6 and every later one waits 64 seconds.
                    retryAttempt++;
                    long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                    // new Handler() binds to the current thread's Looper. If that thread has none
                    // the constructor throws, the catch takes it and no retry is scheduled.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            rewardedAd.loadAd();
                        }
                    }, delayMs);
                }catch (Exception e){
                    e.getStackTrace();
                }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.i(LOG_TAG, "onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.i(LOG_TAG, "onAdHidden");


                if (ad != null) {
                    Log.i(LOG_TAG, "onAdHidden ad.getCreativeId() ====" + ad.getCreativeId());
                }
                JSONObject jobj2 = new JSONObject();

                // On reward, a fresh copy of info is parsed on the main thread, creativeId and
                // customData are added, and {"code":0,"data":{...}} is sent under pluginId +
                // "showAd". The reward flag and both fields are reset only after that call.
                if (adRewarded) {
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                jobj2.put("code", 0);

                                JSONObject json = new JSONObject(info);
                                json.put("creativeId", creativeId);
                                json.put("customData", customData);
                                jobj2.put("data", json);
                                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", jobj2.toString());
                                adRewarded = false;
                                creativeId = "";
                                customData = "";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Closed without a reward, so the fields are cleared at once and
                    // {"code":-1,"data":{"errorMessage":"adRewarded is false"}} is reported.
                    Log.i(LOG_TAG, "onAdHidden adReward is false");
                    creativeId = "";
                    customData = "";
                    try {
                        jobj2.put("code", -1);
                        JSONObject json = new JSONObject();
                        json.put("errorMessage", "adRewarded is false");
                        jobj2.put("data", json);
                        RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", jobj2.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Reloads at once after each close so the next showReward can find an ad ready.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.i(LOG_TAG, "onAdClicked");

            }

            // Reports {"code":-1,"data":{"errorCode":code,"errorMessage":""}} under pluginId +
            // "showAd" on the UI thread, clears both fields and reloads. adRewarded is left
            // unchanged.
            @Override
            public void onAdDisplayFailed(MaxAd ad, final MaxError error) {
                if (error != null) {
                    Log.e(LOG_TAG, "onAdDisplayFailed | errorCode: " + error.getCode());
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           JSONObject jobj2 = new JSONObject();

                                                           try {
                                                               creativeId = "";
                                                               customData = "";
                                                               jobj2.put("code", -1);
                                                               JSONObject json2 = new JSONObject();
                                                               json2.put("errorCode",error.getCode() );
                                                               json2.put("errorMessage","" );
                                                               jobj2.put("data", json2);
                                                               RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", jobj2.toString());
                                                           } catch (JSONException e) {
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   });

                rewardedAd.loadAd();
            }
        });
        // Sends each paid impression to Adjust as USD with network, unit and placement. When ad is
        // null the Adjust event is still sent, without revenue details.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener()
        {
            @Override
            public void onAdRevenuePaid(MaxAd ad){
                try {
                    AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
                    if (ad != null) {
                        adjustAdRevenue.setRevenue(ad.getRevenue(), "USD");
                        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
                        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
                        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());
                    }
                    Log.d(LOG_TAG, "onAdRevenuePaid: trackAdRevenue start");
                    Adjust.trackAdRevenue(adjustAdRevenue);
                    Log.d(LOG_TAG, "onAdRevenuePaid: trackAdRevenue end");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Firebase gets ad_impression only when both ad and context exist.
                if (ad != null && mContext!= null) {

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

                    Bundle params = new Bundle();
                    params.putString("ad_platform", "appLovin");
                    String networkName = ad.getNetworkName();
                    params.putString("ad_source", networkName != null ? networkName : "unknown");
                    // The format label, or "" when the ad has no format. Missing network or unit
                    // names become "unknown".
                    params.putString("ad_format", ad.getFormat() != null ? ad.getFormat().getLabel() : "");
                    String adUnitId = ad.getAdUnitId();
                    params.putString("ad_unit_name", adUnitId != null ? adUnitId : "unknown");

                    double revenue = ad.getRevenue();
                    // Revenue 0.0 or below ends the method here, so Adjust has already got the
                    // event while Firebase gets none.
                    if (revenue <= 0) {
                        Log.e(LOG_TAG, "Invalid revenue value: " + revenue);
                        return; // Avoid sending events with invalid data
                    }

                    params.putDouble("value", revenue);
                    params.putString("currency", "USD");
                    try {
                        firebaseAnalytics.logEvent("ad_impression", params);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Failed to log Firebase event: " + e.getMessage());
                    }
                } else {
                    Log.e(LOG_TAG, "Ad or Context is null");
                }
            }
        });

        // Starts the first load. Later loads come from the hide, display-failure and retry paths.
        if (rewardedAd != null){
            rewardedAd.loadAd();
        }


    }
    /**
     * info is parsed as JSON. Missing keys, or info that is not JSON, read as "" through optString.
     */
    public void showReward(final String info) {

        // Starts as an empty object, so info that is not JSON falls through and every optString
        // below returns "".
        JSONObject jobj = new JSONObject();
        try {
            jobj = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes the game user id, or "" when the key is missing, to AppLovin as the user
        // identifier before the ad is shown.
        setUserId(jobj.optString("gameUserId"));

        // Stored before the readiness check, so even a not-ready call replaces the previous
        // customData.
        this.customData = jobj.optString("customData");
        String rewardAmount = jobj.optString("rewardAmount");

        Log.d(LOG_TAG, "showReward: customData: " + this.customData);
        Log.d(LOG_TAG, "showReward: rewardAmount: " + rewardAmount);
        Log.d(LOG_TAG, "showReward: creativeId: " + this.creativeId);


        // The outcome of a shown ad arrives later through onAdHidden or onAdDisplayFailed.
        if (rewardedAd != null && rewardedAd.isReady())
        {
            Log.d(LOG_TAG, "showReward: reward is ready" + creativeId);

            // Passes customData and the creative id of the last load into showAd.
            rewardedAd.showAd(customData, creativeId);
        } else {
            Log.d(LOG_TAG, "showReward: reward is not ready" + creativeId);

            // When no ad is ready the host gets
            // {"code":-1,"data":{"errorCode":-999,"errorMessage":"reward is not ready"}} under
            // pluginId + "showAd".
            JSONObject jobj2 = new JSONObject();
            try {
                jobj2.put("code", -1);
                JSONObject json2 = new JSONObject();
                json2.put("errorCode", -999);
                json2.put("errorMessage", "reward is not ready");
                jobj2.put("data", json2);
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showAd", jobj2.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when fewer than 2000 ms have passed since the previous call, and stores the
     * current time either way. With calls at t, t+1500, t+3000 and t+5100 the results are false,
     * true, true and false, because each gap is measured from the call before it.
     */
    private boolean checkInterval() {
        long curTimeMillis = System.currentTimeMillis();
        long diff = curTimeMillis - this.lastTimeMillis;
        if (diff < 2000) {
            this.lastTimeMillis = curTimeMillis;
            return true;
        } else {
            this.lastTimeMillis = curTimeMillis;
            return false;
        }
    }

    public void setUserId(String id) {
        LogD("GAME_USER_ID: " + id);
        // Needs mContext from initSDK, since the SDK instance is looked up through it.
        AppLovinSdk.getInstance(mContext).setUserIdentifier(id);
    }

    private MaxInterstitialAd interstitialAd;
    /**
     * Consecutive interstitial load failures, used for the same capped backoff as the rewarded ad
     * and reset on a successful load.
     */
    private int retryInterstitialAdAttempt;
    /**
     * Unlike the rewarded ad, this creates a new interstitial object on each call with the id from
     * the developer info ("" when missing) and loads it.
     */
    public void createInterstitialAd(){
        String interstitial_id = Wrapper.getDeveloperInfo().get("applovin_interstitial");
        interstitialAd = new MaxInterstitialAd(interstitial_id == null?"":interstitial_id, (Activity)mContext  );
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd maxAd) {
                // isAdCapped
                JSONObject jobj2 = new JSONObject();
                // Each load reports {"code":0,"data":"false"} under pluginId +
                // "isInterstitialAdCapped".
                try {
                    jobj2.put("code", 0);
                    jobj2.put("data", "false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "isInterstitialAdCapped", jobj2.toString());


                // Reset retry attempt
                retryInterstitialAdAttempt = 0;
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(@NonNull MaxAd maxAd) {
                // Closing reports {"code":0,"data":""} under pluginId + "showInterstitialAd" on
                // the main thread, then reloads so the next show can find an ad ready.
                final JSONObject jobj2 = new JSONObject();
                PluginWrapper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jobj2.put("code", 0);
                            jobj2.put("data", "");
                            RSDKAds.onCustomFunctionCallBack(getPluginId() + "showInterstitialAd", jobj2.toString());


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                // Interstitial ad failed to load
                // retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryInterstitialAdAttempt++;
                // Same schedule as the rewarded retries: 2, 4, 8, 16 and 32 seconds, then 64
                // seconds from the sixth attempt on.
                long delayMs = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryInterstitialAdAttempt)));

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMs);
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                // Also clears creativeId and customData, the fields the rewarded flow uses, then
                // reports the error code under pluginId + "showInterstitialAd" and reloads.
                Log.e(LOG_TAG, "onAdDisplayFailed | errorCode: " + maxError.getCode());
                ((Activity)mContext).runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           JSONObject jobj2 = new JSONObject();

                                                           try {
                                                               creativeId = "";
                                                               customData = "";
                                                               jobj2.put("code", -1);
                                                               JSONObject json2 = new JSONObject();
                                                               json2.put("errorCode",maxError.getCode() );
                                                               json2.put("errorMessage","" );
                                                               jobj2.put("data", json2);
                                                               RSDKAds.onCustomFunctionCallBack(getPluginId() + "showInterstitialAd", jobj2.toString());
                                                           } catch (JSONException e) {
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   });

                interstitialAd.loadAd();
            }

        });


        // Load the first ad
        if (interstitialAd != null)
        {
            interstitialAd.loadAd();
        }


    }
    /**
     * Shows an ad only when it is ready. The result comes later through onAdHidden or
     * onAdDisplayFailed, and when no ad is ready {"code":-1,"data":{"errorCode":-999,...}} is sent
     * under pluginId + "showInterstitialAd" at once.
     */
    public void showInterstitialAd()
    {
        if (interstitialAd != null && interstitialAd.isReady() )
        {
            interstitialAd.showAd();



        }
        else
        {
            Log.d(LOG_TAG, "showInterstitialAd: interstitialAd is not ready" + creativeId);

            JSONObject jobj2 = new JSONObject();
            try {
                jobj2.put("code", -1);
                JSONObject json2 = new JSONObject();
                json2.put("errorCode", -999);
                json2.put("errorMessage", "interstitialAd is not ready");
                jobj2.put("data", json2);
                RSDKAds.onCustomFunctionCallBack(getPluginId() + "showInterstitialAd", jobj2.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}

/*
 * The platform: each operation is handed to the facade or plug-in that does it. init registers
 * one listener on each result channel (RSDKUser, RSDKIAP, SocialFacebook) and turns the codes that
 * arrive there into calls on the listener of the operation waiting for them. Every pay-channel
 * code (IAP init 5/6 too) goes to the pay listener. A user result that no operation waits for
 * (account switch 15, anti-addiction 36, logout 7, ...) goes to the init listener's onFail.
 */
package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peltetra.Util.PTLog;
import com.peltetra.Util.RSDKChecker;
import com.peltetra.framework.InterfaceAnalytics;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.SocialFacebook;
import com.peltetra.framework.controller.BindAccountListener;
import com.peltetra.framework.controller.ExitListener;
import com.peltetra.framework.controller.GetFriendsInfoListener;
import com.peltetra.framework.controller.GetMyInfoListener;
import com.peltetra.framework.controller.InitListener;
import com.peltetra.framework.controller.InviteListener;
import com.peltetra.framework.controller.LoginListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.PushListener;
import com.peltetra.framework.controller.RSDKPlatformInterface;
import com.peltetra.framework.controller.ShareListener;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.CustomerServiceInfo;
import com.peltetra.framework.controller.info.GameUserInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKAds;
import com.peltetra.framework.java.RSDKCustomFunctionListener;
import com.peltetra.framework.java.RSDKIAP;
import com.peltetra.framework.java.RSDKListener;
import com.peltetra.framework.java.RSDKParam;
import com.peltetra.framework.java.RSDKUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the platform interface as a single shared object, and keeps one waiting listener per
 * kind of operation. Each operation stores its listener before it starts the plug-in call, so an
 * answer that arrives during that call still finds it. A new call of the same kind replaces the
 * stored listener, so if two calls overlap, both answers reach the later listener.
 */
public class RSDKPlatform extends RSDKPlatformInterface {

    private static final String TAG = "RSDKPlatform";
    private static RSDKPlatform mInstance;

    private InitListener mInitListener;
    private LoginListener mLoginListener;
    private PayListener mPayListener;
    private ShareListener mShareListener;
    private ExitListener mExitListener;
    private BindAccountListener mBindAccountListener;
    private InviteListener mInviteListener;
    private GetFriendsInfoListener mGetFriendsInfoListener;
    private GetMyInfoListener mGetMyInfoListener;
    private AdListener mRewardAdInitListener, mRewardAdShowListener;

    /**
     * Created lazily on the first call; every later call returns the same object, and with it the
     * listeners stored by earlier calls.
     */
    public static RSDKPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKPlatform();
        }
        return mInstance;
    }

    /**
     * The channel listeners are set before the plug-ins load, so their init results are heard.
     */
    @Override
    public void init(Context context, String app_id, String app_secret, String app_key, InitListener listener) {
        mInitListener = listener;
        // User-channel codes go to onUserResult, which picks the waiting operation by code.
        RSDKUser.getInstance().setListener(new RSDKListener() {
            @Override
            public void onCallBack(int code, String msg) {
                onUserResult(code, msg);
            }
        });
        // The pay listener is normally still null here unless setPayListener ran earlier, so an
        // IAP init answer of 5 or 6 that arrives first is only logged at the else-free branch
        // below.
        RSDKIAP.getInstance().setListener(new RSDKListener() {
            @Override
            public void onCallBack(int code, String msg) {
                // 0 paid, 1-4 failed, 5/6 the IAP init (ok / failed).
                if (mPayListener == null) {
                    // No listener to tell, for example a code 5 from the IAP init before
                    // setPayListener or pay was called; the result is logged and dropped.
                    PTLog.tag(TAG).e("pay result " + code + " without a listener: " + msg);
                } else if (code == 0) {
                    mPayListener.onSuccess(msg);
                } else {
                    // The int code is passed on as a string, e.g. a refused second payment gives
                    // onFail("now paying", "1").
                    mPayListener.onFail(msg, String.valueOf(code));
                }
            }
        });
        SocialFacebook.setListener(new RSDKListener() {
            @Override
            public void onCallBack(int code, String msg) {
                onSocialResult(code, msg);
            }
        });
        // Runs last, because the plug-ins it loads may answer on the channels registered just
        // above while it runs.
        RSDK.getInstance().initPluginSystem(context, app_id, app_secret, app_key, "");
    }

    /**
     * Code 0 always goes to the init listener; codes 2, 5, 6, 12 and 22 go to their operation only
     * when its listener is set. Otherwise they fall through to unclaimed, e.g. a code 2 with no
     * login listener becomes init onFail(msg, "2").
     */
    private void onUserResult(int code, String msg) {
        if (code == 0) {
            mInitListener.onSuccess(msg);
        } else if (code == 2 && mLoginListener != null) {
            mLoginListener.onSuccess(msg);
        } else if ((code == 5 || code == 6) && mLoginListener != null) {
            mLoginListener.onFail(msg, String.valueOf(code));
        } else if (code == 12 && mExitListener != null) {
            mExitListener.onSuccess(msg);
        } else if (code == 22 && mBindAccountListener != null) {
            mBindAccountListener.onSuccess(msg);
        } else {
            unclaimed(code, msg);
        }
    }

    /**
     * Codes 1 and 2 are read as share failures only. The share listener stays set after its share,
     * so a later 1 or 2 still reaches it. Reward ad answers (31 show, 32 init) are unpacked by
     * adResult.
     */
    private void onSocialResult(int code, String msg) {
        if (code == 23 && mShareListener != null) {
            mShareListener.onSuccess(msg);
        } else if ((code == 1 || code == 2) && mShareListener != null) {
            mShareListener.onFail(msg, String.valueOf(code));
        } else if (code == 24 && mInviteListener != null) {
            mInviteListener.onSuccess(msg);
        } else if (code == 26 && mGetFriendsInfoListener != null) {
            mGetFriendsInfoListener.onSuccess(msg);
        } else if (code == 29 && mGetMyInfoListener != null) {
            mGetMyInfoListener.onSuccess(msg);
        } else if (code == 31 && mRewardAdShowListener != null) {
            adResult(msg, mRewardAdShowListener);
        } else if (code == 32 && mRewardAdInitListener != null) {
            adResult(msg, mRewardAdInitListener);
        } else {
            // Unmatched social codes are only logged; unlike user codes they never reach the init
            // listener.
            PTLog.tag(TAG).e("social result " + code + " without a listener: " + msg);
        }
    }

    /**
     * Before init has set a listener, an unclaimed result is dropped without a log.
     */
    private void unclaimed(int code, String msg) {
        if (mInitListener != null) {
            mInitListener.onFail(msg, String.valueOf(code));
        }
    }

    /**
     * Ad answers are JSON {code, data}: code 0 gives onSuccess(data), any other onFail(data, code).
     * The Facebook reward load answers a bare "false" (not capped), which is a success.
     */
    private static void adResult(String result, AdListener listener) {
        // Traced: {"code":3,"data":"x"} gives onFail("x", "3"). A missing code reads as 0 and a
        // missing data as "", so {} gives onSuccess("").
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            // Any text that does not parse as a JSON object, such as the bare "false", takes this
            // path unchanged.
            listener.onSuccess(result);
            return;
        }
        if (json.optInt("code") == 0) {
            listener.onSuccess(json.optString("data"));
        } else {
            listener.onFail(json.optString("data"), json.optString("code"));
        }
    }

    /**
     * Calls the first plug-in of that type by name; when there is none, it has no such
     * method, or the method throws, the developer sees the framework's error message and false is returned.
     */
    private static boolean callPlugin(int type, String method, RSDKParam param) {
        // Returns true as soon as the wrapper reports the call ran; the null target leaves the
        // choice of plug-in to the wrapper.
        if (PluginWrapper.callFunctionWithRSDKParam(type, null, method, param)) {
            return true;
        }
        RSDKChecker.showErrorMessage("no plugin of type " + type + " could run " + method);
        return false;
    }

    /**
     * Sends the same event id and table to every loaded analytics plug-in, in the wrapper's order.
     * Each plug-in is cast to InterfaceAnalytics.
     */
    private static void logEvent(String eventId, AnalyticsInfo info) {
        for (Object plugin : PluginWrapper.getPlugins(PluginWrapper.PLUGIN_TYPE_ANALYTICS)) {
            ((InterfaceAnalytics) plugin).logEvent(eventId, info);
        }
    }

    /**
     * Answers come asynchronously through adResult, while an unsupported method fails at once with
     * code "-1" and no plug-in call.
     */
    private static void callAds(String method, final AdListener listener, RSDKParam... params) {
        String pluginId = PluginWrapper.getPluginId(PluginWrapper.PLUGIN_TYPE_ADS);
        if (!RSDKAds.getInstance().isFunctionSupported(pluginId, method)) {
            listener.onFail("no ads plugin could run " + method, "-1");
            return;
        }
        // The answer comes under pluginId + method, the key the listener is kept under.
        RSDKCustomFunctionListener functionListener = new RSDKCustomFunctionListener() {
            @Override
            public void onCallBack(String result) {
                adResult(result, listener);
            }
        };
        // With no params the overload without the param array is used; otherwise the array is
        // passed on as given.
        if (params.length == 0) {
            RSDKAds.getInstance().callStringFunction(pluginId, method, functionListener);
        } else {
            RSDKAds.getInstance().callStringFunction(pluginId, method, functionListener, params);
        }
    }

    @Override
    public void setDebug(boolean isDebug) {
        RSDK.getInstance().setDebug(isDebug);
    }

    /**
     * join is only logged; the user plug-in's login takes no argument.
     */
    @Override
    public void login(String join, LoginListener listener) {
        PTLog.tag(TAG).d("login join=" + join);
        // Stored before login starts, so a code 2, 5 or 6 sent back during the call is still
        // delivered.
        mLoginListener = listener;
        RSDKUser.getInstance().login();
    }

    @Override
    public void setGameUserInfo(GameUserInfo info) {
        RSDKUser.getInstance().setGameUserInfo(info);
    }

    /**
     * The pay channel's listener before any payment, for the IAP init's 5/6.
     */
    public void setPayListener(PayListener listener) {
        mPayListener = listener;
    }

    @Override
    public void pay(ProductInfo info, PayListener listener) {
        // Stored first, because payForProduct can refuse at once (no plug-in, or a payment
        // pending) and reports that through the pay channel as code 1.
        mPayListener = listener;
        RSDKIAP.getInstance().payForProduct(info);
    }

    @Override
    public void share(ShareInfo info, ShareListener listener) {
        mShareListener = listener;
        // The "data" entry is the share JSON. A call that cannot run is reported as code "1", the
        // same code as a plug-in share failure.
        if (!callPlugin(PluginWrapper.PLUGIN_TYPE_SOCIAL, "share", new RSDKParam(info.get("data")))) {
            listener.onFail("social plugin could not share", "1");
        }
    }

    @Override
    public void rgShare(ShareInfo info, ShareListener listener) {
        // Has no path of its own; it behaves exactly like share, listener and codes included.
        share(info, listener);
    }

    /**
     * Each analytics method sends its info under one fixed event id; only the id differs between
     * them.
     */
    @Override
    public void customAnalytics(AnalyticsInfo info) {
        logEvent("custom", info);
    }

    @Override
    public void registAnalytics(AnalyticsInfo info) {
        logEvent("completed_registration", info);
    }

    @Override
    public void loginAnalytics(AnalyticsInfo info) {
        logEvent("completed_login", info);
    }

    @Override
    public void onlineAnalytics(AnalyticsInfo info) {
        logEvent("online", info);
    }

    @Override
    public void updateAnalytics(AnalyticsInfo info) {
        logEvent("user_update", info);
    }

    @Override
    public void payAnalytics(AnalyticsInfo info) {
        logEvent("completed_pay", info);
    }

    @Override
    public void tutorialAnalytics(AnalyticsInfo info) {
        logEvent("completed_tutorial", info);
    }

    @Override
    public void tutorialStepAnalytics(AnalyticsInfo info) {
        logEvent("tutorial_step", info);
    }

    /**
     * Lifecycle calls are forwarded as they are to the wrapper, which passes them on to the loaded
     * plug-ins.
     */
    @Override
    public void onResume() {
        PluginWrapper.onResume();
    }

    @Override
    public void onPause() {
        PluginWrapper.onPause();
    }

    @Override
    public void onStop() {
        PluginWrapper.onStop();
    }

    @Override
    public void onDestory() {
        PluginWrapper.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        PluginWrapper.onStart();
    }

    @Override
    public void onRestart() {
        PluginWrapper.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        PluginWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void exit(ExitListener listener) {
        mExitListener = listener;
        // Only a call that cannot run is reported here; confirmation arrives later as user code
        // 12.
        if (!callPlugin(PluginWrapper.PLUGIN_TYPE_USER, "exit", null)) {
            listener.onFail("no user plugin could run exit", "-1");
        }
    }

    @Override
    public void showCustomerService(CustomerServiceInfo customerServiceInfo) {
        // The table is turned into a JSON object string of its key/value pairs; the call's result
        // is not reported to anyone.
        callPlugin(PluginWrapper.PLUGIN_TYPE_CUSTOMER_SERVICE, "showCustomerService",
                new RSDKParam(new JSONObject(customerServiceInfo).toString()));
    }

    /**
     * msg is JSON {message}.
     */
    @Override
    public void invite(String msg, InviteListener listener) {
        mInviteListener = listener;
        // A failed call shows only the framework error; the invite listener hears nothing and
        // stays set.
        callPlugin(PluginWrapper.PLUGIN_TYPE_SOCIAL, "inviteFriends", new RSDKParam(msg));
    }

    @Override
    public void accountSwitch() {
        RSDKUser.getInstance().accountSwitch();
    }

    /**
     * Has an ad when the ad is not capped.
     */
    @Override
    public void checkHasAd(String ad_type, final checkAdListener listener) {
        // ad_type is handed to isAdCapped, which does not use it.
        isAdCapped(ad_type, new AdListener() {
            @Override
            public void onSuccess(String message) {
                // Only an answer of exactly "false" (not capped) means an ad is ready; any other
                // success text, such as "true", counts as no ad.
                listener.onCheckEnd("false".equals(message));
            }

            @Override
            public void onFail(String message, String code) {
                listener.onCheckEnd(false);
            }
        });
    }

    /**
     * The plug-in method takes an int, which a by-name call through PluginWrapper cannot pass.
     */
    @Override
    public void showToolBar(int align) {
        Object user = PluginWrapper.getPlugin(PluginWrapper.PLUGIN_TYPE_USER);
        try {
            // getMethod finds only a public showToolBar(int). A missing plug-in (null user), a
            // missing method or an exception thrown inside the method all end in the catch below.
            user.getClass().getMethod("showToolBar", int.class).invoke(user, align);
        } catch (Exception e) {
            RSDKChecker.showErrorMessage("no user plugin could run showToolBar");
        }
    }

    @Override
    public void hideToolBar() {
        callPlugin(PluginWrapper.PLUGIN_TYPE_USER, "hideToolBar", null);
    }

    @Override
    public void bindAccount(BindAccountListener listener) {
        // "{}" is passed on as an empty JSON object, so the plug-in gets no options.
        bindAccount("{}", listener);
    }

    /**
     * info is what the user plug-in's bindAccount reads, e.g. JSON {callbackHandler}.
     */
    public void bindAccount(String info, BindAccountListener listener) {
        // The result arrives as user code 22; without this listener it would go to the init
        // listener's onFail.
        mBindAccountListener = listener;
        RSDKUser.getInstance().bindAccount(info);
    }

    @Override
    public String getChannelAppId() {
        return RSDK.getChannelAppId();
    }

    @Override
    public String getSubAppId() {
        return RSDK.getSubAppId();
    }

    @Override
    public void getFriendsInfo(GetFriendsInfoListener listener) {
        // The default asks with an empty JSON object; results arrive as social code 26.
        getFriendsInfo("{}", listener);
    }

    /**
     * params is JSON {fields, defaultIcon}.
     */
    public void getFriendsInfo(String params, GetFriendsInfoListener listener) {
        mGetFriendsInfoListener = listener;
        callPlugin(PluginWrapper.PLUGIN_TYPE_SOCIAL, "getFriendsInfo", new RSDKParam(params));
    }

    @Override
    public void getMyInfo(GetMyInfoListener listener) {
        getMyInfo("{}", listener);
    }

    public void getMyInfo(String params, GetMyInfoListener listener) {
        // The answer arrives as social code 29.
        mGetMyInfoListener = listener;
        callPlugin(PluginWrapper.PLUGIN_TYPE_SOCIAL, "getMyInfo", new RSDKParam(params));
    }

    /**
     * params is JSON {gameUserId, reward, placementName}; the load answers "false" (not capped).
     */
    public void facebookRewardAdInit(String params, AdListener listener) {
        // The load answer comes back as social code 32 and is unpacked by adResult, so the bare
        // "false" becomes onSuccess("false").
        mRewardAdInitListener = listener;
        if (!callPlugin(PluginWrapper.PLUGIN_TYPE_SOCIAL, "facebookRewardAdInit", new RSDKParam(params))) {
            listener.onFail("no social plugin reward ad", "-1");
        }
    }

    /**
     * params is JSON {customData}.
     */
    public void showFacebookRewardAd(String params, AdListener listener) {
        // The show answer comes back as social code 31 through adResult.
        mRewardAdShowListener = listener;
        if (!callPlugin(PluginWrapper.PLUGIN_TYPE_SOCIAL, "showFacebookRewardAd", new RSDKParam(params))) {
            listener.onFail("no social plugin reward ad", "-1");
        }
    }

    @Override
    public void antiAddictionQuery() {
        callPlugin(PluginWrapper.PLUGIN_TYPE_USER, "antiAddictionQuery", null);
    }

    @Override
    public void startPush(PushListener listener) {
        // Success is reported as soon as the call runs, with an empty message; no later push
        // result is awaited.
        if (callPlugin(PluginWrapper.PLUGIN_TYPE_PUSH, "startPush", null)) {
            listener.onSuccess("");
        } else {
            listener.onFail("no push plugin", "-1");
        }
    }

    @Override
    public void closePush() {
        callPlugin(PluginWrapper.PLUGIN_TYPE_PUSH, "closePush", null);
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        // The list is sent as a JSON array string, e.g. tags a and b become ["a","b"].
        callPlugin(PluginWrapper.PLUGIN_TYPE_PUSH, "setTags", new RSDKParam(new JSONArray(tags).toString()));
    }

    @Override
    public void setAlias(String alias) {
        callPlugin(PluginWrapper.PLUGIN_TYPE_PUSH, "setAlias", new RSDKParam(alias));
    }

    @Override
    public void delAlias(String alias) {
        callPlugin(PluginWrapper.PLUGIN_TYPE_PUSH, "delAlias", new RSDKParam(alias));
    }

    @Override
    public void delTags(ArrayList<String> tags) {
        // Same JSON array form as setTags.
        callPlugin(PluginWrapper.PLUGIN_TYPE_PUSH, "delTags", new RSDKParam(new JSONArray(tags).toString()));
    }

    @Override
    public void showBannerAd(AdListener listener) {
        callAds("showBannerAd", listener);
    }

    @Override
    public void showInterstitialAd(AdListener listener) {
        callAds("showInterstitialAd", listener);
    }

    /**
     * adType carries the rewarded ad's JSON {gameUserId, customData, rewardAmount}.
     */
    @Override
    public void showAd(String adType, AdListener listener) {
        // The JSON travels as the single param.
        callAds("showAd", listener, new RSDKParam(adType));
    }

    /**
     * Only the rewarded ad is checked, so adType is not passed on; a load answers "false".
     */
    @Override
    public void isAdCapped(String adType, AdListener listener) {
        callAds("isAdCapped", listener);
    }

    @Override
    public void isInterstitialAdCapped(AdListener listener) {
        callAds("isInterstitialAdCapped", listener);
    }

    /**
     * The user plug-in's customAction names the currency (e.g. "USD_US"); "" when it has none.
     */
    @Override
    public String getCurrencyInfo(Activity activity) {
        // activity is not used.
        return RSDKUser.getInstance().callStringFunction("customAction");
    }
}

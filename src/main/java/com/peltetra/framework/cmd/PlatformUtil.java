/*
 * The command table: each Unity command names one RSDKPlatform operation, `sdkcmd_` + its name in
 * snake case, and info carries its argument (JSON for the info classes). Asynchronous results go
 * to the PlatformListener given to initSDK under the command that asked, with the plug-in's code
 * as text. Operations that return a value return it from visitCmd.
 */
package com.peltetra.framework.cmd;

import android.app.Activity;

import com.peltetra.Util.PTLog;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.controller.BindAccountListener;
import com.peltetra.framework.controller.ControlTime;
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
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.CustomerServiceInfo;
import com.peltetra.framework.controller.info.GameUserInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlatformUtil {

    private static final String TAG = "PlatformUtil";
    /**
     * Set by initSDK. Until then, callback drops every answer.
     */
    private static PlatformListener mListener;
    /**
     * Used only by the currency-info getter.
     */
    private static Activity mActivity;
    /**
     * Holds the last command that went through tapped, shared by all commands, so any other
     * waiting command in between resets the repeat check.
     */
    private static String mLastCmd;

    /**
     * The pay channel answers sdkcmd_pay from the start (IAP init 5 ok / 6 fail). User results
     * that no command waits for come through init's onFail: 15 and 36 answer their commands, 1 is
     * the user init failing, and the rest (logout 7, Facebook email 31, server state 1003, ...)
     * come from plug-in methods called by name, so they answer custom functions.
     */
    public static void initSDK(Activity activity, String appKey, String appSecret, String privateKey, PlatformListener listener) {
        mListener = listener;
        mActivity = activity;
        // Set before init starts, so the pay channel is already in place while plug-ins start.
        RSDKPlatform.getInstance().setPayListener(new Reply("sdkcmd_pay", "0"));
        RSDKPlatform.getInstance().init(activity, appKey, appSecret, privateKey, new InitListener() {
            @Override
            public void onSuccess(String message) {
                // Success always answers sdkcmd_init with code "0".
                callback("sdkcmd_init", "0", message);
            }

            @Override
            public void onFail(String message, String code) {
                // Example: code "15" answers sdkcmd_account_switch, while "7" falls through to
                // sdkcmd_call_custom_func and keeps "7" as its code.
                String cmd = "sdkcmd_call_custom_func";
                if (code.equals("15")) {
                    cmd = "sdkcmd_account_switch";
                } else if (code.equals("36")) {
                    cmd = "sdkcmd_anti_addiction_query";
                } else if (code.equals("1")) {
                    cmd = "sdkcmd_init";
                }
                callback(cmd, code, message);
            }
        });
    }

    private static void callback(String cmd, String code, String info) {
        // Without a listener the answer is dropped, not kept for later.
        if (mListener != null) {
            mListener.callback(cmd, code, info);
        }
    }

    /**
     * ControlTime 防连点: the same waiting command again within a second of the first tap is
     * dropped.
     */
    private static boolean tapped(String cmd) {
        boolean repeated = ControlTime.getInstance().getCurrentState() && cmd.equals(mLastCmd);
        // mLastCmd changes on every tap, whether dropped or not.
        mLastCmd = cmd;
        if (repeated) {
            PTLog.tag(TAG).d("repeated tap dropped: " + cmd);
        }
        return !repeated;
    }

    /**
     * Operations without a listener whose kind of plug-in is not loaded answer the command with the
     * framework's "no such plug-in" failure.
     */
    private static void answerMissing(String cmd, int type) {
        // The platform call has already run by now. This only adds the -1 answer when getPlugin
        // finds nothing, and stays silent when a plug-in exists, because these operations have no
        // success answer.
        if (PluginWrapper.getPlugin(type) == null) {
            callback(cmd, "-1", "no plugin of type " + type);
        }
    }

    private static ArrayList<String> tags(String info) throws JSONException {
        // info must be JSON array text; e.g. ["vip","cn"] gives [vip, cn]. Any other text throws
        // JSONException out of visitCmd before the platform is called.
        JSONArray array = new JSONArray(info);
        ArrayList<String> tags = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        return tags;
    }

    /**
     * Returns a value only for the three getter commands, and "" for every other command,
     * including unknown ones. Parse errors in info, from tags, Integer.parseInt or the info
     * classes, reach the caller.
     */
    public static String visitCmd(String cmd, String info) throws JSONException {
        RSDKPlatform platform = RSDKPlatform.getInstance();
        switch (cmd) {
            case "sdkcmd_login":
            case "sdkcmd_authlogin":
                // Both login commands keep their own name, so each answers under the name it was
                // asked with, with success code "2". tapped compares names, so alternating the two
                // never counts as a repeat.
                if (tapped(cmd)) platform.login(info, new Reply(cmd, "2"));
                break;
            case "sdkcmd_pay":
                // Success codes differ per command: "0" for pay, push and ads, "23" share, "24"
                // invite, "26" friends, "29" my info, "22" bind, "12" exit. Failures carry the
                // plug-in's own code.
                if (tapped(cmd)) platform.pay(new ProductInfo(info), new Reply(cmd, "0"));
                break;
            case "sdkcmd_share":
                if (tapped(cmd)) platform.share(new ShareInfo(info), new Reply(cmd, "23"));
                break;
            case "sdkcmd_rg_share":
                if (tapped(cmd)) platform.rgShare(new ShareInfo(info), new Reply(cmd, "23"));
                break;
            case "sdkcmd_invite":
                if (tapped(cmd)) platform.invite(info, new Reply(cmd, "24"));
                break;
            case "sdkcmd_get_friends_info":
                if (tapped(cmd)) platform.getFriendsInfo(info, new Reply(cmd, "26"));
                break;
            case "sdkcmd_get_my_info":
                if (tapped(cmd)) platform.getMyInfo(info, new Reply(cmd, "29"));
                break;
            case "sdkcmd_bind_account":
                if (tapped(cmd)) platform.bindAccount(info, new Reply(cmd, "22"));
                break;
            case "sdkcmd_exit":
                if (tapped(cmd)) platform.exit(new Reply(cmd, "12"));
                break;
            case "sdkcmd_account_switch":
                // There is no listener here; the result comes back through init's onFail as code
                // 15.
                if (tapped(cmd)) platform.accountSwitch();
                break;
            case "sdkcmd_anti_addiction_query":
                // Answered through init's onFail as code 36.
                if (tapped(cmd)) platform.antiAddictionQuery();
                break;
            case "sdkcmd_start_push":
                if (tapped(cmd)) platform.startPush(new Reply(cmd, "0"));
                break;
            case "sdkcmd_show_ad":
                if (tapped(cmd)) platform.showAd(info, new Reply(cmd, "0"));
                break;
            case "sdkcmd_is_ad_capped":
            // Both spellings lead to the same call, and each is answered under its own spelling.
            case "sdk_cmd_is_ad_capped":
                if (tapped(cmd)) platform.isAdCapped(info, new Reply(cmd, "0"));
                break;
            case "sdkcmd_check_has_ad":
                if (tapped(cmd)) platform.checkHasAd(info, new Reply(cmd, "0"));
                break;
            case "sdkcmd_is_interstitial_ad_capped":
                if (tapped(cmd)) platform.isInterstitialAdCapped(new Reply(cmd, "0"));
                break;
            case "sdkcmd_show_interstitial_ad":
                if (tapped(cmd)) platform.showInterstitialAd(new Reply(cmd, "0"));
                break;
            case "sdkcmd_show_banner_ad":
                if (tapped(cmd)) platform.showBannerAd(new Reply(cmd, "0"));
                break;
            case "sdkcmd_facebook_reward_ad_init":
                if (tapped(cmd)) platform.facebookRewardAdInit(info, new Reply(cmd, "0"));
                break;
            case "sdkcmd_facebook_reward_ad_show":
                if (tapped(cmd)) platform.showFacebookRewardAd(info, new Reply(cmd, "0"));
                break;
            case "sdkcmd_set_debug":
                // parseBoolean gives true only for "true" in any case, and false for everything
                // else, including null.
                platform.setDebug(Boolean.parseBoolean(info));
                break;
            case "sdkcmd_set_game_user_info":
                // Setters, analytics and getters skip tapped, so their repeats are never dropped
                // and they leave the repeat check alone.
                platform.setGameUserInfo(new GameUserInfo(info));
                break;
            case "sdkcmd_regist_analytics":
                platform.registAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_login_analytics":
                platform.loginAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_online_analytics":
                platform.onlineAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_update_analytics":
                platform.updateAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_pay_analytics":
                platform.payAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_tutorial_analytics":
                platform.tutorialAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_tutorial_step_analytics":
                platform.tutorialStepAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_custom_analytics":
                platform.customAnalytics(new AnalyticsInfo(info));
                break;
            case "sdkcmd_show_customer_service":
                platform.showCustomerService(new CustomerServiceInfo(info));
                // The call has already gone to the platform; answerMissing only adds the -1 answer
                // when no customer-service plug-in loaded.
                answerMissing(cmd, PluginWrapper.PLUGIN_TYPE_CUSTOMER_SERVICE);
                break;
            case "sdkcmd_show_tool_bar":
                // info must be integer text, or NumberFormatException reaches the caller.
                platform.showToolBar(Integer.parseInt(info));
                break;
            case "sdkcmd_hide_tool_bar":
                platform.hideToolBar();
                break;
            case "sdkcmd_close_push":
                platform.closePush();
                answerMissing(cmd, PluginWrapper.PLUGIN_TYPE_PUSH);
                break;
            case "sdkcmd_set_tags":
                // tags(info) parses before setTags, so a bad array stops here without calling the
                // platform or answerMissing.
                platform.setTags(tags(info));
                answerMissing(cmd, PluginWrapper.PLUGIN_TYPE_PUSH);
                break;
            case "sdkcmd_del_tags":
                platform.delTags(tags(info));
                answerMissing(cmd, PluginWrapper.PLUGIN_TYPE_PUSH);
                break;
            case "sdkcmd_set_alias":
                platform.setAlias(info);
                answerMissing(cmd, PluginWrapper.PLUGIN_TYPE_PUSH);
                break;
            case "sdkcmd_del_alias":
                platform.delAlias(info);
                answerMissing(cmd, PluginWrapper.PLUGIN_TYPE_PUSH);
                break;
            case "sdkcmd_get_channel_app_id":
                // Getter results come back directly, and nothing goes through the listener.
                return platform.getChannelAppId();
            case "sdkcmd_get_sub_app_id":
                return platform.getSubAppId();
            case "sdkcmd_get_currency_info":
                return platform.getCurrencyInfo(mActivity);
            default:
                // Unknown commands are only logged: the caller gets "" and the listener hears
                // nothing.
                PTLog.tag(TAG).e("unknown cmd: " + cmd);
                break;
        }
        return "";
    }

    /**
     * Answers one command: onSuccess under the command's success code, onFail under the code given.
     */
    private static class Reply implements LoginListener, PayListener, ShareListener, InviteListener,
            GetFriendsInfoListener, GetMyInfoListener, BindAccountListener, ExitListener, PushListener,
            RSDKPlatformInterface.AdListener, RSDKPlatformInterface.checkAdListener {
        /**
         * Every answer from this Reply uses this name, so one instance per request ties late
         * results to the command that asked.
         */
        private final String mCmd;
        private final String mSuccessCode;

        Reply(String cmd, String successCode) {
            mCmd = cmd;
            mSuccessCode = successCode;
        }

        @Override
        public void onSuccess(String message) {
            callback(mCmd, mSuccessCode, message);
        }

        @Override
        public void onFail(String message, String code) {
            // The plug-in's failure code is passed through unchanged rather than the success code.
            callback(mCmd, code, message);
        }

        @Override
        public void onCheckEnd(boolean state) {
            // The info is "true" or "false", while the code is still the success code.
            callback(mCmd, mSuccessCode, String.valueOf(state));
        }
    }
}

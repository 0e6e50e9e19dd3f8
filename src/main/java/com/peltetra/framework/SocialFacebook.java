package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.java.RSDKListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Facebook social plug-in. FacebookWrapper reports every social result through the static
 * actionResult: 23 share, 24 invite, 26 friends, 29 my info, 31 reward shown, 32 reward loaded.
 */
public class SocialFacebook {
    private static final String LOG_TAG = "RSDK-SocialFacebook";

    private static RSDKListener mListener = null;

    private static Activity mActivity = null;

    public SocialFacebook(Context context) {
        // context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    public static void setListener(RSDKListener listener) {
        mListener = listener;
    }

    /**
     * 回调方法
     */
    public static void actionResult(final int code, final String msg) {
        Log.d(LOG_TAG, "actionResult code=" + code + " msg=" + msg);
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCallBack(code, msg);
                }
            }
        });
    }

    /**
     * FacebookWrapper starts only once, so when a user plug-in started it first this changes
     * nothing. Its callback also gets Facebook login cancel/error codes, which are only logged here.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        ILoginCallback callback = new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                Log.d(LOG_TAG, "initSDK code=" + code + " msg=" + msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(LOG_TAG, "initSDK code=" + code + " msg=" + msg);
            }
        };
        FacebookWrapper.initSDK(mActivity, cpInfo, callback);
    }

    /**
     * data is JSON {callbackHandler, useMessenger, link, caption, description}; 23 on success,
     * 1 on failure, 2 on cancel.
     */
    public void share(String data) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("data", data);
        FacebookWrapper.share(mActivity, params, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                actionResult(code, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                actionResult(code, msg);
            }
        });
    }

    /**
     * data is JSON {message}.
     */
    public void inviteFriends(String data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", data);
        FacebookWrapper.inviteFriends(params);
    }

    /**
     * params is JSON {fields, defaultIcon}.
     */
    public void getFriendsInfo(String params) {
        FacebookWrapper.getFriendsInfo(params);
    }

    public void getMyInfo(String params) {
        FacebookWrapper.getMyinfo(params);
    }

    /**
     * params is JSON {gameUserId, reward, placementName}. Type 1 reports load errors as 32, the
     * load result.
     */
    public void facebookRewardAdInit(String params) {
        FacebookWrapper.facebookRewardAdInit(params, 1);
    }

    /**
     * params is JSON {customData}.
     */
    public void showFacebookRewardAd(String params) {
        FacebookWrapper.showFacebookRewardAd(params);
    }
}

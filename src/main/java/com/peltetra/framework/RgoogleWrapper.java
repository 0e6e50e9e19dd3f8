package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.peltetra.Util.SdkHttpListener;
import com.rjoy.android.core.ApiCenter;

import java.util.Hashtable;

/**
 * The rgoogle account SDK behind UserRgoogle. The account is the ApiCenter guest, or the Facebook
 * user after loginFB; the guest logs in through the login server as sdkserver_name "rgoogle".
 */
public class RgoogleWrapper {
    private static final String PLUGIN_ID = "100001";
    private static final String PLUGIN_VERSION = "1.0";
    private static final String SDK_VERSION = "1.0";
    private static final String SDK_SERVER_NAME = "rgoogle";
    private static RgoogleWrapper mInstance;

    public String userIDPrefix = "";
    private Context mContext;
    private String mAuthLoginServer;
    private boolean mIsInited;
    private boolean mIsLogined;
    private String mUid = "";
    private String mUserType = "";
    // Facebook login cancel (6) and error (5) reach the callback FacebookWrapper got at init, so
    // initSDK starts FacebookWrapper with this one before any other plug-in does.
    private ILoginCallback mFbLoginCallback;
    private final ILoginCallback mFbInitCallback = new ILoginCallback() {
        @Override
        public void onSuccessed(int code, String msg) {
        }

        @Override
        public void onFailed(int code, String msg) {
            if (mFbLoginCallback != null)
                mFbLoginCallback.onFailed(code, msg);
            mFbLoginCallback = null;
        }
    };

    public static RgoogleWrapper getInstance() {
        if (mInstance == null)
            mInstance = new RgoogleWrapper();
        return mInstance;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getUserID() {
        return mUid;
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public boolean isInited() {
        return mIsInited;
    }

    public String getLoginUserType() {
        return mUserType;
    }

    public String getUserIDPrefix() {
        return userIDPrefix;
    }

    public String getUserIDWithPrefix() {
        return userIDPrefix + mUid;
    }

    /**
     * Always answers through the callback: 0 when the login server is configured, else 1.
     */
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo, InterfaceUser adapter, ILoginCallback callback) {
        mContext = context;
        mAuthLoginServer = cpInfo.get("oauthLoginServer");
        ApiCenter.init(context);
        FacebookWrapper.initSDK((Activity) context, cpInfo, mFbInitCallback);
        mIsInited = !TextUtils.isEmpty(mAuthLoginServer);
        if (mIsInited)
            callback.onSuccessed(0, "init success");
        else
            callback.onFailed(1, "oauthLoginServer missing");
        return true;
    }

    public void userLogin(final ILoginCallback callback) {
        if (!mIsInited) {
            callback.onFailed(5, "not inited");
            return;
        }
        ApiCenter api = ApiCenter.getInstance();
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("server_url", mAuthLoginServer);
        info.put("rsdk_param", UserWrapper.formatLoginRequestData(SDK_SERVER_NAME, api.getData("login_token"), "",
                api.getData("user_id"), "", "", "", "", "", "", "", "", "").toString());
        UserWrapper.getAccessToken(mContext, info, new SdkHttpListener() {
            @Override
            public void onError() {
                mIsLogined = false;
                callback.onFailed(5, "getAccessToken onError");
            }

            @Override
            public void onResponse(String body) {
                // A null result was already reported to the callback by UserWrapper.
                LoginCallbackDataInfo data = UserWrapper.handlerLoginDataFromServer(body, callback);
                mIsLogined = data != null;
                if (data != null) {
                    userIDPrefix = data.pid_prefix;
                    mUserType = data.user_type;
                    mUid = data.pid;
                    callback.onSuccessed(2, data.toString());
                }
            }
        });
    }

    /**
     * Only "facebook" has an account to switch to.
     */
    public void switchSocialAccount(String type, ILoginCallback callback) {
        if ("facebook".equals(type))
            loginFB(callback);
        else
            callback.onFailed(5, "unsupported social type " + type);
    }

    /**
     * Logs in with Facebook; on success the Facebook user is the account.
     */
    public void loginFB(final ILoginCallback callback) {
        if (!mIsInited || !FacebookWrapper.isInited()) {
            callback.onFailed(5, "not inited");
            return;
        }
        mFbLoginCallback = callback;
        FacebookWrapper.userLogin((Activity) mContext, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                mFbLoginCallback = null;
                mIsLogined = true;
                mUid = FacebookWrapper.getUserID();
                userIDPrefix = FacebookWrapper.getUserIDPrefix();
                mUserType = FacebookWrapper.getLoginUserType();
                callback.onSuccessed(code, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                mFbLoginCallback = null;
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Replaces the kept guest with a new one and logs it in.
     */
    public void switchNewUser(ILoginCallback callback) {
        if (mIsInited)
            ApiCenter.newGuest();
        userLogin(callback);
    }
}

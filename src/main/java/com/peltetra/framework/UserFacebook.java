/*
 * Implements InterfaceUser on top of FacebookWrapper's static methods and reports results through
 * UserWrapper.onActionResult for whichever instance was constructed last. The constructor stores
 * the context as an Activity in a static field, then calls FacebookWrapper.initSDK directly with a
 * callback that passes codes through. Init failures, login and accountSwitch all report through
 * the static actionResult, which wraps the report in PluginWrapper.postOnMainThread.
 * getDeepLinkData instead sends a JSON result through RSDKUser.onCustomFunctionCallBack.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.peltetra.framework.java.RSDKUser;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFacebook implements InterfaceUser {
    private static boolean mDebug = false;

    /**
     * Static, so each new instance replaces it, and actionResult attributes every result to the
     * most recently constructed plugin.
     */
    private static InterfaceUser mUserInterface = null;

    /**
     * Static and set by the constructor; initSDK, login and getDeepLinkData all read it, so they
     * use the last Activity given.
     */
    private static Activity mActivity = null;


    @Override
    public String getUserIDWithPrefix() {
        return FacebookWrapper.getUserIDWithPrefix();
    }

    @Override
    public String getUserIDPrefix() {
        return FacebookWrapper.getUserIDPrefix();
    }

    @Override
    public String getLoginUserType() {
        return FacebookWrapper.getLoginUserType();
    }

    public UserFacebook(Context context) {
        // The cast throws ClassCastException unless the context is an Activity. mActivity must be
        // set before configDeveloperInfo, because initSDK reads it.
        mActivity = (Activity) context;
        mUserInterface = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * 回调方法
     */
    public static void actionResult(final int code, final String msg) {
        Log.d("RSDK-UserFacebook", "actionResult code=" + code + " msg=" + msg);
        PluginWrapper.postOnMainThread(new Runnable() {

            @Override
            public void run() {
                UserWrapper.onActionResult(mUserInterface, code, msg);
            }
        });
    }

    /**
     * 配置信息
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        ILoginCallback callback = new ILoginCallback() {

            @Override
            public void onSuccessed(int code, String msg) {
                actionResult(code, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                actionResult(code, msg);
            }
        };
        Log.d("RSDK-UserFacebook", "initDeveloperInfo invoked " + cpInfo.toString());
        // Init runs directly on the constructor's thread, and a false return is reported as code
        // 1.
        boolean ret = FacebookWrapper.initSDK(mActivity, cpInfo,callback);
        if (!ret) {
            actionResult(1, "facebook.initSDK false");
        }
    }

    @Override
    public String getPluginId() {
        return FacebookWrapper.getPluginId();
    }

    @Override
    public String getPluginVersion() {
        return FacebookWrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        return FacebookWrapper.getSDKVersion();
    }

    @Override
    public String getUserID() {
        return FacebookWrapper.getUserID();
    }

    @Override
    public boolean isLogined() {
        return FacebookWrapper.isLogined();
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        // 通过反射查找同名的公开方法
        Method[] methods = UserFacebook.class.getMethods();
        // The search also covers public methods inherited from Object and the static actionResult,
        // so names like equals return true; overloads are not told apart.
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 登录
     */
    @Override
    public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d("RSDK-UserFacebook", "登录");
                // Without a completed init, code 5 is reported and no login is attempted.
                if (!FacebookWrapper.isInited()) {
                    actionResult(5, "initSDK fail!");
                    return;
                }
                ILoginCallback callback = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        // Success is always reported as code 2, whatever code FacebookWrapper
                        // passes, while failures keep their own code.
                        actionResult(2, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        actionResult(code, msg);
                    }
                };
                FacebookWrapper.userLogin(mActivity,callback);
            }
        });
    }

    public void accountSwitch() {
        // Calls logOut on Facebook's LoginManager and then reports code 15 unconditionally,
        // without first checking whether anyone is logged in.
        LoginManager.getInstance().logOut();
        actionResult(15, "accountSwitch success");
    }

    public void logout() {
        // do nothing
    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
        FacebookWrapper.setDebugMode(debug);
    }

    @Override
    public void setGameUserInfo(GameUserInfo userInfo) {
        Log.d("RSDK-UserFacebook", "setGameUserInfo-->" + userInfo);
    }

    /**
     * 接口拓展
     */
    public String getFacebookUserID() {
        // Returns FacebookWrapper's static r_pid field as it stands.
        return FacebookWrapper.r_pid;
    }

    /**
     * 绑定用户
     */
    public void bindAccount(String userID) {
        FacebookWrapper.bindAccount(userID);
    }

    /**
     * FB获取用户邮箱
     */
    public void getFbUserEmail() {

        FacebookWrapper.getUserEmail();

    }
    /**
     * 获取deeplink参数
     */
    public void getDeepLinkData() {

        // The preferences file is named after the package. A missing key sends "" as params.
        SharedPreferences sp = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        String DeepLinkData = sp.getString("DeepLinkData", "");

        JSONObject successObj = new JSONObject();
        try {
            successObj.put("code", 0);
            successObj.put("params", DeepLinkData);

            // The callback key is the plugin id with "getDeepLinkData" appended and no separator.
            // The payload is code 0 plus the stored string, for example {"code":0,"params":""}
            // when nothing was saved.
            RSDKUser.onCustomFunctionCallBack(this.getPluginId() + "getDeepLinkData",
                    successObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

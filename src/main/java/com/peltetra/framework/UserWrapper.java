/*
 * Bridges user plug-ins to RSDKUser and to the login server. Plug-in results are posted to the
 * main thread before RSDKUser.onCallBack runs, while custom-function results reach RSDKUser at
 * once on the caller's thread. A login takes three steps in order: formatLoginRequestData builds
 * the request JSON, getAccessToken posts it to the server url, and handlerLoginDataFromServer
 * turns the reply into a LoginCallbackDataInfo or reports the failure.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.java.RSDKUser;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes user plug-in results to RSDKUser and talks to the login server.
 */
public class UserWrapper {

    public static void onActionResult(InterfaceUser plugin, final int code, final String msg) {
        // Posting happens even when already on the main thread, so the result arrives only after
        // the caller returns.
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                RSDKUser.onCallBack(code, msg);
            }
        });
    }

    public static void onCustomFunctionResult(InterfaceUser plugin, String key, String msg) {
        RSDKUser.onCustomFunctionCallBack(key, msg);
    }

    public static JSONObject formatLoginRequestData(String sdkserver_name, String token, String refresh_token, String pid,
            String nickname, String userType, String customData, String login_time, String sign, String platform_sdk_data,
            String ext1, String ext2, String ext3) {
        // Each key pairs with the value at the same index, so when a field is added the two arrays
        // must grow together.
        String[] keys = {"sdkserver_name", "token", "refresh_token", "pid", "nickname", "userType", "customData",
                "login_time", "sign", "platform_sdk_data", "ext1", "ext2", "ext3"};
        String[] values = {sdkserver_name, token, refresh_token, pid, nickname, userType, customData,
                login_time, sign, platform_sdk_data, ext1, ext2, ext3};
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posts info (rsdk_param) to the login server at info's "server_url".
     */
    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // The listener gets the reply body or onError. A missing "server_url" passes null as the
        // url.
        WrapperUtil.post(info.get("server_url"), info, listener);
    }

    /**
     * The user from a {"status":"ok","data":{pid, pid_prefix, user_type}} reply. Any other reply
     * is reported to callback as login error 5 with the server's msg, and gives null.
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String body, ILoginCallback callback) {
        String msg;
        try {
            JSONObject json = new JSONObject(body);
            // Example: {"status":"ok","data":{"pid":"42"}} gives pid "42", with "" for pid_prefix
            // and user_type. A reply without a "data" object throws, and it becomes error 5
            // carrying the exception message.
            if ("ok".equals(json.optString("status"))) {
                JSONObject data = json.getJSONObject("data");
                LoginCallbackDataInfo info = new LoginCallbackDataInfo();
                info.pid = data.optString("pid");
                info.pid_prefix = data.optString("pid_prefix");
                info.user_type = data.optString("user_type");
                return info;
            }
            // A status other than "ok", or none at all, ends here with the server's msg, or ""
            // when the reply has none.
            msg = json.optString("msg");
        } catch (JSONException e) {
            msg = e.getMessage();
        }
        // onFailed is called once per failed reply and never on success; the caller reports
        // success itself.
        callback.onFailed(5, msg);
        return null;
    }
}

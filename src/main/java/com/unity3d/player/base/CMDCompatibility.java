/*
 * Keeps the older command forms working beside PlatformUtil's table: sdkcmd_authlogin, custom
 * functions (an ApplicationTool method, or a plug-in method by name), and the replies of every
 * platform result, which pass ControlTime's repeated-callback check on their way to Unity.
 */
package com.unity3d.player.base;

import com.google.gson.JsonObject;
import com.peltetra.Util.PTLog;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.cmd.PlatformUtil;
import com.peltetra.framework.controller.ControlTime;
import com.peltetra.framework.java.RSDKAds;
import com.peltetra.framework.java.RSDKCustomFunctionListener;
import com.peltetra.framework.java.RSDKIAP;
import com.peltetra.framework.java.RSDKParam;
import com.peltetra.framework.java.RSDKUser;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CMDCompatibility {

    private static final String TAG = "CMDCompatibility";
    private static CMDCompatibility mInstance;
    // 待回的登录开始时间和支付请求
    private long mLoginStartTime;
    private String mPayInfo;
    private String mLastCallbackCmd;

    public static CMDCompatibility getInstance() {
        if (mInstance == null) {
            mInstance = new CMDCompatibility();
        }
        return mInstance;
    }

    /**
     * The same login as sdkcmd_login; its result comes back under sdkcmd_authlogin.
     */
    public void authlogin(String info) throws JSONException {
        setLoginStartTime(System.currentTimeMillis());
        PlatformUtil.visitCmd("sdkcmd_authlogin", info);
    }

    public void setLoginStartTime(long ms) {
        mLoginStartTime = ms;
    }

    public void setPayInfo(String info) {
        mPayInfo = info;
    }

    /**
     * info is {"functionName", "params"[, "pluginId"[, "pluginType"]]}. Without pluginId it runs
     * the ApplicationTool method of that name; with one, the plug-in method through its facade.
     * Answers come as sdkcmd_call_custom_func; a bad info or unknown function answers "-1" with
     * errMsg, as ApplicationTool does. Returns the value of a method that has one, else "".
     */
    public String cmdCustomFunction(String info) {
        String functionName = "";
        try {
            JSONObject json = new JSONObject(info);
            functionName = json.getString("functionName");
            String params = json.has("params") ? json.optString("params") : null;
            if (json.has("pluginId")) {
                callPluginFunction(json.optInt("pluginType"), json.getString("pluginId"), functionName, params);
                return "";
            }
            return callApplicationTool(functionName, params);
        } catch (JSONException e) {
            fail(functionName, e.toString());
            return "";
        }
    }

    private static void fail(String functionName, String errMsg) {
        HashMap<String, Object> response = new HashMap<>();
        response.put("errMsg", errMsg);
        ApplicationTool.getInstance().callBackToClient(functionName, "-1", response);
    }

    private static String callApplicationTool(String functionName, String params) throws JSONException {
        ApplicationTool tool = ApplicationTool.getInstance();
        String value;
        switch (functionName) {
            // These answer through callBackToClient themselves, or open a screen.
            case "getBaseInfo":
                tool.getBaseInfo(UnityPlayer.currentActivity);
                return "";
            case "checkPermission":
                tool.checkPermission(params, UnityPlayer.currentActivity);
                return "";
            case "getLocalLanguage":
                tool.getLocalLanguage();
                return "";
            case "showWebView":
                tool.showWebView(params);
                return "";
            case "gotoGoogleStore":
                tool.gotoGoogleStore(UnityPlayer.currentActivity);
                return "";
            case "openApplicationDetailsSettings":
                tool.openApplicationDetailsSettings(UnityPlayer.currentActivity);
                return "";
            case "getAndroidId":
                value = tool.getAndroidId(UnityPlayer.currentActivity);
                break;
            case "getSessionId":
                value = tool.getSessionId();
                break;
            case "getUUID":
                value = tool.getUUID(UnityPlayer.currentActivity);
                break;
            case "isForegroundProcess":
                value = String.valueOf(tool.isForegroundProcess(UnityPlayer.currentActivity));
                break;
            default:
                fail(functionName, "unknown functionName");
                return "";
        }
        HashMap<String, Object> response = new HashMap<>();
        response.put("result", value);
        tool.callBackToClient(functionName, "0", response);
        return value;
    }

    /**
     * Without pluginType the user, IAP and ad plug-ins are tried in turn for one with that id and
     * method. The plug-in answers under pluginId + functionName.
     */
    private static void callPluginFunction(int pluginType, final String pluginId, final String functionName, String params) {
        RSDKCustomFunctionListener listener = new RSDKCustomFunctionListener() {
            @Override
            public void onCallBack(String result) {
                JsonObject json = new JsonObject();
                json.addProperty("functionName", functionName);
                json.addProperty("pluginId", pluginId);
                json.addProperty("result", result);
                SdkUtil.cmdRespon("sdkcmd_call_custom_func", "0", json.toString());
            }
        };
        for (int type : new int[]{PluginWrapper.PLUGIN_TYPE_USER, PluginWrapper.PLUGIN_TYPE_IAP, PluginWrapper.PLUGIN_TYPE_ADS}) {
            if ((pluginType != 0 && pluginType != type) || !PluginWrapper.isFunctionSupported(type, pluginId, functionName)) {
                continue;
            }
            if (type == PluginWrapper.PLUGIN_TYPE_USER && params == null) {
                RSDKUser.getInstance().callStringFunction(pluginId, functionName, listener);
            } else if (type == PluginWrapper.PLUGIN_TYPE_USER) {
                RSDKUser.getInstance().callStringFunction(pluginId, functionName, listener, new RSDKParam(params));
            } else if (type == PluginWrapper.PLUGIN_TYPE_IAP && params == null) {
                RSDKIAP.getInstance().callStringFunction(pluginId, functionName, listener);
            } else if (type == PluginWrapper.PLUGIN_TYPE_IAP) {
                RSDKIAP.getInstance().callStringFunction(pluginId, functionName, listener, new RSDKParam(params));
            } else if (params == null) {
                RSDKAds.getInstance().callStringFunction(pluginId, functionName, listener);
            } else {
                RSDKAds.getInstance().callStringFunction(pluginId, functionName, listener, new RSDKParam(params));
            }
            return;
        }
        fail(functionName, "no plugin " + pluginId + " has " + functionName);
    }

    /**
     * A failed result (code not "0") goes to crash reporting as a handled exception.
     */
    public void reportException(String cmd, String code, String info) {
        if (!"0".equals(code)) {
            CrashReport.postCatchedException(new Exception(String.format("cmd:%s code:%s info:%s", cmd, code, info)));
        }
    }

    /**
     * ControlTime 防多次回调: a result of the same command as the last one delivered is dropped
     * while the callback mark is set (a second after login 2 or switch 15, otherwise cleared at
     * once).
     */
    public void compatibilityRespon(String cmd, String code, String info) {
        ControlTime controlTime = ControlTime.getInstance();
        if (controlTime.getCallbackState() && cmd.equals(mLastCallbackCmd)) {
            PTLog.tag(TAG).d("repeated callback dropped: " + cmd + " " + code);
            return;
        }
        mLastCallbackCmd = cmd;
        controlTime.setCallbackState(true);
        controlTime.setCode(Integer.parseInt(code));
        if (mLoginStartTime > 0 && (cmd.equals("sdkcmd_login") || cmd.equals("sdkcmd_authlogin"))) {
            PTLog.tag(TAG).d(cmd + " took " + (System.currentTimeMillis() - mLoginStartTime) + " ms");
            mLoginStartTime = 0;
        }
        if (mPayInfo != null && cmd.equals("sdkcmd_pay")) {
            PTLog.tag(TAG).d("pay " + mPayInfo + " answered " + code);
            mPayInfo = null;
        }
        SdkUtil.cmdRespon(cmd, code, info);
    }
}

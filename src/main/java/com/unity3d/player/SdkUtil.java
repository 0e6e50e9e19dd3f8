/*
 * Bridges Unity and the native SDK layer. Unity calls visitCmd or visitCmdSync with a command name
 * and an info string. A few commands are handled here or by CMDCompatibility, and every other
 * command is forwarded to PlatformUtil. Results go back through cmdRespon and cmdImRespon, which
 * wrap cmd, code and info in a JSON object and send it to the Unity object NativeRespon via
 * UnitySendMessage. All state is static and shared. initInstance must run before initSDK,
 * restartApplication, openWebview or the novice-guidance command, because they all use
 * _appInstance, and setProxy supplies what GetCrashInfo returns.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;
import com.peltetra.Util.ResourcesUtil;
import com.peltetra.framework.cmd.PlatformListener;
import com.peltetra.framework.cmd.PlatformUtil;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.unity3d.player.base.ApplicationTool;
import com.unity3d.player.base.CMDCompatibility;

import java.util.HashMap;

import org.json.JSONException;

public class SdkUtil {
    /**
     * Receiver object and method names passed to UnitySendMessage; replies go to the GameObject
     * NativeRespon, on its Respon or ImRespon method.
     */
    private static String ImRespon = "ImRespon";
    private static String NativeRespon = "NativeRespon";
    private static String Respon = "Respon";
    private static String ResponSync = "ResponSync";

    /**
     * Starts true, so logging stays on until the sdkcmd_set_debug command turns it off.
     */
    private static boolean _isDebug = true;
    private static boolean _initSdkFlag =false;
    private static SDKProxy _sdkProxy;
    private static UnityPlayerActivity _appInstance;
    /**
     * Passed unchanged to PlatformUtil.initSDK when the network check passes.
     */
    private static String appKey = "YOUR_APP_KEY";
    private static String appSecret = "YOUR_APP_SECRET";
    private static String privateKey = "YOUR_PRIVATE_KEY";
    /**
     * Dialog texts; initSDK replaces tipsText, confirmText and cancelText with localized resources
     * just before showing the no-network prompt.
     */
    private static String tipsText = "No network detected. Please try again later.";
    private static String quitText = "quit";
    private static String confirmText = "confirm";
    private static String cancelText = "cancel";
    public static boolean useSdk = true;
    private static RSDKPlatform mRSDKPlatform;

    /**
     * Prints to standard output with a fixed prefix, and only while _isDebug is true.
     */
    public static void print(String str) {
        if (_isDebug) {
            System.out.println(String.format("======sdkLog=======%s",str));
        }
    }

    // visit
    public  static void visitCmd(String cmd,String info) throws JSONException {

        print(String.format("=============--HZ--(visitCmd)============cmd：%s  ========info：%s",cmd,info));

        // Commands without their own case fall through to PlatformUtil, so a command that must be
        // handled natively needs an explicit case here.
        switch (cmd) {
            case "sdkcmd_authlogin":
                CMDCompatibility.getInstance().authlogin(info);
                break;
            case "sdkcmd_login":
                // The start time is stored in CMDCompatibility before the login request is
                // forwarded.
                CMDCompatibility.getInstance().setLoginStartTime(System.currentTimeMillis());
                PlatformUtil.visitCmd(cmd, info);
                break;
            case "sdkcmd_call_custom_func":
                CMDCompatibility.getInstance().cmdCustomFunction(info);
                break;
            case "sdkcmd_isThroughNoviceGuidance":
                // Only sets a flag on the activity and is not forwarded; initInstance must have
                // run first.
                _appInstance.setNoviceGuidanceStatus(true);
                break;
            case "sdkcmd_pay":
                // The payment info is cached in CMDCompatibility before the request is forwarded
                // to the platform.
                CMDCompatibility.getInstance().setPayInfo(info);
                PlatformUtil.visitCmd(cmd, info);
                break;
            case "restart_Application":
                restartApplication();
                break;
            case "get_app_memory":
                getAppMemory();
                break;
            // Accepted and deliberately ignored, so it is not forwarded to PlatformUtil.
            case "sdkcmd_removesplashview":
                break;
            case "sdk_cmd_open_webview":
                openWebview(info);
                break;
            case "sdkcmd_set_debug":
                // Lowercased first, so "TRUE" or "True" also enable debug; info must not be null
                // here.
                setDebug(info.toLowerCase());
                break;
            default:
                PlatformUtil.visitCmd(cmd,info);
                break;
        }
    }

    // unity 异步接收回调
    public static void cmdRespon(String cmd,String code,String info) {
        print(String.format("=============--HZ--(cmdRespon)============cmd：%s  ============code：%s  ========info：%s",cmd,code,info));
        // Builds the string envelope {cmd, code, info} that Unity receives on Respon.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("info", info);
        // 将原始 info 包装为 json 字符串
        if ("sdk_cmd_is_ad_capped".equals(cmd)){
            JsonObject infoJson = new JsonObject();
            infoJson.addProperty("is_ad_capped",info);
            jsonObject.addProperty("info", infoJson.toString());
        }
        // The same wrapping, under the same key, is applied to this command's info.
        if ("sdkcmd_facebook_reward_ad_init".equals(cmd)){
            JsonObject infoJson = new JsonObject();
            infoJson.addProperty("is_ad_capped",info);
            jsonObject.addProperty("info", infoJson.toString());
        }
        UnityPlayer.UnitySendMessage(NativeRespon, Respon, jsonObject.toString());
    }

    // unity im onRespon
    public static void cmdImRespon(String cmd,String code,String info) {
        print(String.format("=============--HZ--(cmdImRespon)============cmd：%s  ============code：%s  ========info：%s",cmd,code,info));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("info", info);
        // Uses the same envelope as cmdRespon but does not rewrite info, and sends it to ImRespon.
        // The same triple is then passed to CMDCompatibility.reportException after Unity has been
        // notified.
        UnityPlayer.UnitySendMessage(NativeRespon, ImRespon, jsonObject.toString());
        CMDCompatibility.getInstance().reportException(cmd,code,info);
    }

    // unity 同步接收回调
    public static String visitCmdSync(String cmd,String info) throws JSONException {
        String reData = "";
        print(String.format("=============--HZ--(visitCmdSync)============cmd：%s  ========info：%s",cmd,info));
        // Only the synchronous custom-function command goes to CMDCompatibility; any other command
        // returns whatever PlatformUtil.visitCmd gives back.
        if ("sdkcmd_call_custom_func_synchronous".equals(cmd)){
            reData =  CMDCompatibility.getInstance().cmdCustomFunction(info);
        }else {
            reData =  PlatformUtil.visitCmd(cmd,info);
        }

        // The synchronous reply always carries code "0", whatever the handler did; its result
        // string is placed in info as-is.
        print(String.format("=============--HZ--(cmdRespon)============cmd：%s  ============code：%s  ========info：%s",cmd,"0",reData));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        jsonObject.addProperty("code", "0");
        jsonObject.addProperty("info", reData);

        return jsonObject.toString();
    }

    // get crash info
    public static String GetCrashInfo() {
        // Returns an empty string when setProxy has never been called.
        String retInfo = "";
        if (_sdkProxy==null){
            return retInfo;
        }
        retInfo = _sdkProxy.OnCrashRetInfo();
        print(String.format("=============--HZ--(GetCrashInfo)============ retInfo:%s",retInfo));
        return retInfo;
    }

    /**
     * Stores the activity that the other methods here use for dialogs, intents and resources; it
     * must be called before them.
     */
    public static void initInstance(UnityPlayerActivity appActivity) {
        _appInstance = appActivity;
    }

    /**
     * Sets the object that GetCrashInfo asks for crash details; the last call wins.
     */
    public static void setProxy(SDKProxy proxyObj) {
        _sdkProxy = proxyObj;
    }

    //test debug 根据需要来决定是否打开,不打开使用默认值true
    public static void setDebug(String _isDebugStr) {
        // Any value other than exactly "true" turns logging off, and the same flag is passed to
        // RSDKPlatform.
        _isDebug = _isDebugStr.equals("true");
        RSDKPlatform.getInstance().setDebug(_isDebug);
    }

    /**
     * Samples this process's PSS and private dirty memory and the device's available memory, and
     * sends pss and availMemory to Unity as get_app_memory with code 0. PSS is reported in KB, so
     * dividing by 1024 gives MB: 262144 KB becomes "256". availMem is in bytes, so it is divided
     * by 1024*1024. If any step throws, values already read are kept and the rest stay "0", so a
     * reply is still sent. privateDirty is only logged.
     */
    public static void getAppMemory() {
        String pss        = "0";
        String privateDirty = "0";
        String availMemory = "0";
        HashMap<String,String> dataInfo = new HashMap<>();
        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            pss =   String.valueOf(memInfo.getTotalPss()/1024);
            privateDirty = String.valueOf(memInfo.getTotalPrivateDirty()/1024);
            ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo activityMemoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(activityMemoryInfo);
            availMemory = String.valueOf(activityMemoryInfo.availMem / (1024 * 1024));
        }catch (Exception e){
        }
        SdkUtil.print(String.format("=============--WXB1234)============getTotalPss：%s  ============getTotalPrivateDirty：%s ============availMem: %s", pss, privateDirty, availMemory));
        dataInfo.put("pss", pss);
        dataInfo.put("availMemory", availMemory);
        cmdRespon("get_app_memory","0", ApplicationTool.getInstance().getGson().toJson(dataInfo));
    }

    /**
     * Starts the platform SDK only when Wi-Fi or mobile data is connected. Otherwise it shows a
     * blocking dialog, and both of its buttons exit the app. It needs initInstance to have run,
     * since both branches use _appInstance.
     */
    public static void initSDK(){
        _initSdkFlag=false;
        // 如果网络未开启，则提示打开网络
        if (!UnityPlayerActivity.isWiFi(_appInstance) && !UnityPlayerActivity.isMobile(_appInstance)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(_appInstance);
            // Localized texts are looked up by resource name at runtime through ResourcesUtil.
            tipsText = _appInstance.getString(ResourcesUtil.getStringId(_appInstance, "RSDK_TEXT_NETWORK_UNREACHABLE"));
            confirmText = _appInstance.getString(ResourcesUtil.getStringId(_appInstance, "RSDK_TEXT_PROMPT"));
            cancelText = _appInstance.getString(ResourcesUtil.getStringId(_appInstance,  "RSDK_EXIT_CANCEL"));
            // Not cancellable, so the user must pick a button, and both buttons end the
            // application.
            builder.setCancelable(false);
            builder.setMessage(tipsText);
            builder.setTitle("");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(confirmText, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system wireless settings and then exits, instead of waiting for
                    // the network to come up.
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    _appInstance.startActivity(intent);
                    UnityApplication.exit();
                }
            });
            builder.setNegativeButton(cancelText, new  AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UnityApplication.exit();
                }
            });
            builder.show();
        }else{
            mRSDKPlatform = RSDKPlatform.getInstance();
            // Every asynchronous platform result is routed through this listener into
            // CMDCompatibility.compatibilityRespon.
            PlatformListener listener = new PlatformListener() {
                @Override
                public void callback(String cmd, String code, String info) {
                    CMDCompatibility.getInstance().compatibilityRespon(cmd,code,info);
                }
            };

            PlatformUtil.initSDK(_appInstance, appKey, appSecret, privateKey, listener);
        }
    }

    /**
     * Relaunches the launcher activity in a new, cleared task, then kills the current process 100
     * ms later. The delay gives startActivity time to be dispatched before the process dies. new
     * Handler() with no arguments needs a Looper, so this must run on a looper thread such as the
     * main thread. If the package has no launch intent, it only logs and the app keeps running.
     */
    public static void restartApplication() {
        Log.e("restartApplication", "restartApplication: ");
        Intent intent = _appInstance.getPackageManager().getLaunchIntentForPackage(_appInstance.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _appInstance.startActivity(intent);
            //杀掉原来的进程
            Handler handler = new Handler();
            // 延迟一段时间再杀掉进程，确保新的进程启动
            handler.postDelayed(() -> {
                android.os.Process.killProcess(android.os.Process.myPid());
            }, 100);
        } else {
            // 处理意图为null的情况
            Log.e("restartApplication", "Launch intent is null");
        }
        Log.e("restartApplication", "restartApplication end ");
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. A bad URL or a missing handler is
     * only printed and is not reported to Unity.
     */
    public static void openWebview(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try
        {
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            _appInstance.startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

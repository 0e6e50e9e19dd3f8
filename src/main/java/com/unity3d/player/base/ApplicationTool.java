/*
 * Singleton that gathers app and device information and answers custom-function requests from
 * Unity. Each result is built as a map and sent through callBackToClient, which wraps it under
 * functionName and params and passes it to SdkUtil.cmdRespon as sdkcmd_call_custom_func. A Gson
 * instance, the session id, the UDID and the parsed InitializeCfg/app.json asset are cached
 * lazily, so the first successful read fixes each value for the process. Permission checks span
 * two calls: checkPermission either answers at once or starts a system request, and
 * onRequestPermissionsResult answers once the user decides.
 */
package com.unity3d.player.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltetra.Util.devicehelper.DeviceHelper;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.base.webview.CommonWebViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据配置工具类 获取客户端基本信息，单例模式
 *
 */
public class ApplicationTool {

    // 单例
    private static ApplicationTool applicationTool;
    /**
     * Parsed app.json, loaded on the first getGameData call. Gson turns JSON numbers into Double,
     * which is why callers cast to Double.
     */
    private HashMap<String, Object> gameData;
    private Gson gson = new Gson();

    // 本次会话ID
    private String sessionId;
    // 设备唯一标识
    private String uuid;

    private ApplicationTool() {}

    /**
     * Created on first call and reused for the rest of the process.
     */
    public static ApplicationTool getInstance() {
        if (applicationTool == null) {
            applicationTool = new ApplicationTool();
        }

        return applicationTool;
    }

    public Gson getGson() {
        return gson;
    }

    // 获取客户端基本信息
    public void getBaseInfo(Context context) {
        // The reply is built inside the cutout-height callback, so getBaseInfo returns before
        // anything is sent; val is the measured cutout height.
        new GetCutoutHeight().getCutoutHeight(context, new GenericEventCallback<Integer>() {
            @Override
            public void doEvent(Integer val) {
                // app.json numbers arrive as Double and are truncated to int, so 1001.0 becomes
                // 1001. A missing key gives null, which throws on unboxing.
                int subID = (int) ((Double) getGameData(context, "subID")).doubleValue();
                int baseID = (int) ((Double) getGameData(context, "baseID")).doubleValue();
                // Both stay "1.0" if the package lookup fails or the stored value is null or zero.
                String versionName = "1.0";
                String versionCode = "1.0";
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo.versionName != null) {
                        versionName = packageInfo.versionName;
                    }

                    // From API 28 the long version code is read; older versions use the int field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (packageInfo.getLongVersionCode() != 0) {
                            versionCode = String.valueOf(packageInfo.getLongVersionCode());
                        }
                    } else {
                        if (packageInfo.versionCode != 0) {
                            versionCode = String.valueOf(packageInfo.versionCode);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                HashMap<String, Object> baseMsg = new HashMap();
                baseMsg.put("bigAppId", baseID);
                baseMsg.put("subAppId", subID);
                baseMsg.put("pakeageName", context.getPackageName());
                baseMsg.put("versionName", versionName);
                baseMsg.put("versionCode", versionCode);
                // sdk平台
                baseMsg.put("sdkPlatform", "rgoogle_" + subID);
                baseMsg.put("sessionId", getSessionId());
                baseMsg.put("devicesInfo", getDevicesInfo(context));
                baseMsg.put("cutoutHeight", val);
                baseMsg.put("pushToken", "");

                callBackToClient("getBaseInfo", "0", baseMsg);
            }
        });

    }

    // 获取设备基本信息
    public HashMap getDevicesInfo(Context context) {
        // Most lookups are wrapped individually, so a failure stores "unKnown" for that key
        // instead of aborting the whole map.
        HashMap<String, Object> devicesInfo = new HashMap();
        // 设备唯一标识（device）
        devicesInfo.put("app_unique_id", getAndroidId(context));
        // 是否模拟器
        devicesInfo.put("isEmulator", CheckSimulator.isSimulator(context));
        // 手机品牌（device）
        try {
            devicesInfo.put("brand", Build.BRAND);
        } catch (Exception e) {
            devicesInfo.put("brand", "unKnown");
        }

        // 设备型号（device）
        try {
            devicesInfo.put("model", Build.MODEL);
        } catch (Exception e) {
            devicesInfo.put("model", "unKnown");
        }

        // 设备制造商（device）
        try {
            devicesInfo.put("manufacturer", Build.MANUFACTURER);
        } catch (Exception e) {
            devicesInfo.put("manufacturer", "unKnown");
        }

        // 系统版本（device）
        try {
            // This is the numeric API level, for example 33, not the release name.
            devicesInfo.put("os_version", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            devicesInfo.put("os_version", "unKnown");
        }

        // 网络提供商
        devicesInfo.put("mobile_operator", "unKnown");

        // 连接类型 WIFI 2G 3G 4G （device）
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

            // No active network, or one that is unavailable, gives NO_NETWORK. Otherwise the Wi-Fi
            // interface's state decides, and the active network's numeric subtype is stored only
            // when there is no Wi-Fi info.
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                devicesInfo.put("connection_type", "NO_NETWORK");
            } else {
                // wifi net
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    NetworkInfo.State state = wifiInfo.getState();
                    if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                        // 上网 Wifi 类型
                        devicesInfo.put("connection_type", "WIFI");
                    } else {
                        // 没网络 Wifi 类型
                        devicesInfo.put("connection_type", "unconnected_WIFI");
                    }
                } else {
                    devicesInfo.put("connection_type", manager.getActiveNetworkInfo().getSubtype());
                }
            }
        } catch (Exception e) {
            devicesInfo.put("connection_type", "unKnown");
        }

        // SDK version
        devicesInfo.put("sdk_version", "unKnown");

        // 获取设备序列号（device）
        try {
            // Read by reflection; a missing field or failed access stores "unKnown".
            devicesInfo.put("device_serial", Build.class.getField("SERIAL").get(null).toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            devicesInfo.put("device_serial", "unKnown");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            devicesInfo.put("device_serial", "unKnown");
        }

        // 获取屏幕尺寸（device）
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
            // Stored as width*height in pixels, for example "1080*2340".
            devicesInfo.put("dpi", displaymetrics.widthPixels + "*" + displaymetrics.heightPixels);
        } catch (Exception e) {
            devicesInfo.put("dpi", "unKnown");
        }

        // getScreen resolution
        devicesInfo.put("screen_resolution", "unKnown");

        // 获取内存
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // totalMem in bytes is converted to GiB and rounded up, so 5.6 GiB is sent as "6".
            devicesInfo.put("capacity", String.valueOf((int) Math.ceil(info.totalMem / (1024 * 1024 * 1024f))));
        } catch (Exception e) {
            devicesInfo.put("capacity", "unKnown");
        }

        return devicesInfo;

    }

    // 检查权限
    public void checkPermission(String data, Context context) {
        HashMap<String, Object> permissionResponse = new HashMap<>();

        try {
            JSONObject parserData = new JSONObject(data);
            // permissionType 1, 2 or 3 selects camera, storage read or microphone. It is also used
            // as the request code, which onRequestPermissionsResult checks.
            int permissionType = parserData.getInt("permissionType");

            String permission = "";
            switch (permissionType) {
                case 1:
                    permission = Manifest.permission.CAMERA;
                    break;
                case 2:
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
                case 3:
                    permission = Manifest.permission.RECORD_AUDIO;
                    break;
                default:
                    break;
            }

            // Runtime permissions start at API 23; on API 22 and below no reply is sent.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // 6.0 以上
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // 缺少相关权限，发起申请
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, permissionType);
                } else {
                    permissionResponse.put("permissionStatus", true);
                    // permissionType= 1:相机、2:文件、3:麦克风;
                    permissionResponse.put("permissionType", permissionType);
                    callBackToClient("checkPermission", "0", permissionResponse);
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a missing permissionType is reported with code "-1" and the
            // exception text.
            permissionResponse.put("errMsg", e.toString());
            callBackToClient("checkPermission", "-1", permissionResponse);
        }
    }

    // 打开应用权限设置界面
    public void openApplicationDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK allows this to be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));

        // Returns silently when no activity can show the app's settings page, so startActivity is
        // never called without a handler.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }

        context.startActivity(intent);
    }

    // 获取 ANDROID_ID
    public String getAndroidId(Context context) {
        String md5AndroidId = "";

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty or missing ANDROID_ID falls back to the session id, which differs on each
            // process start.
            if ("".equals(androidId) || androidId == null) {
                androidId = getSessionId();
            }

            // Always hashed, so callers get 32 lowercase hex characters.
            md5AndroidId = md5(androidId);
        } catch (Exception e) {
            e.printStackTrace();
            md5AndroidId = md5(getSessionId());
        }

        return md5AndroidId;
    }

    // getSessionId
    public String getSessionId() {
        if (sessionId == null) {
            // Created once from the current millis followed by a random number from 0 to 9999,
            // then MD5-hashed. Millis 123456 with random 42 hash the string "12345642".
            sessionId = md5(String.valueOf(System.currentTimeMillis()) + new Random().nextInt(10000));
        }

        return sessionId;
    }

    /**
     * Caches DeviceHelper.getUdid after its first success. If it throws, null is returned and the
     * next call tries again.
     */
    public String getUUID(Context context) {
        if (uuid == null) {
            try {
                uuid = DeviceHelper.getUdid(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uuid;
    }

    /**
     * Hashes the UTF-8 bytes of source into 32 lowercase hex digits. Each byte is masked to the
     * range 0 to 255, and values below 0x10 get a leading zero, so byte 0x0a becomes "0a" rather
     * than "a". Both checked exceptions are rethrown unchecked.
     */
    public static String md5(String source) {
        byte[] bytes;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            bytes = messageDigest.digest(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            int i = b & 0xff;
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }

        return sb.toString();
    }

    // 基本数据配置文件读取方法
    public Object getGameData(Context context, String keyName) {
        // The asset is read once, its lines are joined without separators and parsed into a map;
        // later calls only look up keyName, which gives null for absent keys. If reading fails it
        // returns "" and leaves the cache empty, so the next call reads again.
        if (gameData == null) {
            StringBuilder stringBuilder = new StringBuilder();
            AssetManager assetManager = context.getAssets();
            try (BufferedReader read = new BufferedReader(new InputStreamReader(assetManager.open("InitializeCfg/app.json"), "utf-8"))) {
                String line;
                while ((line = read.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }

            gameData = gson.fromJson(stringBuilder.toString(), (new TypeToken<HashMap<String, Object>>() {
            }).getType());
        }

        return gameData.get(keyName);
    }

    // 判断当前前台进程
    public boolean isForegroundProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name counts, and only at foreground
            // importance.
            if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    // getLocalLanguage
    public void getLocalLanguage() {
        HashMap<String, Object> results = new HashMap<>();

        // Sends the default locale's display name and ISO code, for example "English" and "en".
        Locale locale = Locale.getDefault();
        if (locale != null) {
            results.put("language", locale.getDisplayLanguage());
            results.put("localLanguage", locale.getLanguage());
        }
        Log.d("ApplicationTool","getLocalLanguage:" + results);

        callBackToClient("getLocalLanguage", "0", results);

        // The system resources locale is only logged, not sent; it can differ from the app's
        // default locale.
        Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        Log.d("ApplicationTool",systemLocale.getDisplayLanguage() + "getLocalLanguage---:" + systemLocale.getLanguage());
    }

    // 权限申请结果回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限请求类型
        if (requestCode == 1 || requestCode == 2 || requestCode == 3) {

            // Only the request codes used by checkPermission are answered. permissionStatus comes
            // from the first grant result and is false when the array is empty.
            HashMap<String, Object> permissionResponse = new HashMap<>();
            permissionResponse.put("permissionType", requestCode);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 申请成功
                permissionResponse.put("permissionStatus", true);
            } else {
                permissionResponse.put("permissionStatus", false);
            }

            callBackToClient("checkPermission", "0", permissionResponse);
        }
    }

    /**
     * Expects JSON with a url field; otherwise JSONException reaches the caller. The URL is opened
     * in CommonWebViewActivity on top of UnityPlayer.currentActivity.
     */
    public void showWebView(String data) throws JSONException {
        JSONObject parserData = new JSONObject(data);
        String url = parserData.getString("url");
        Intent intent = new Intent(UnityPlayer.currentActivity, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    // 跳转 google 市场
    public void gotoGoogleStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Limited to the Play Store app package; if no activity in that package matches,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.android.vending");
        UnityPlayer.currentActivity.startActivity(intent);
    }


    /**
     * Wraps a result as {functionName, params} and sends it through SdkUtil.cmdRespon as
     * sdkcmd_call_custom_func. params is left out when the map is empty, so an empty language map
     * sends only functionName. functionArgs must not be null.
     */
    public void callBackToClient(String functionName, String code, Map functionArgs) {
        Map requestData = new HashMap<String, Object>();
        requestData.put("functionName", functionName);
        if(!functionArgs.isEmpty()) {
            requestData.put("params", functionArgs);
        }
        SdkUtil.cmdRespon("sdkcmd_call_custom_func", code, gson.toJson(requestData));
    }
}

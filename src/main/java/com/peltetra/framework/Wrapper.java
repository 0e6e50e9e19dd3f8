/*
 * Reads the app's InitializeCfg/app.json asset and answers lookups into it. config loads the asset
 * through PluginWrapper.getContext, so PluginWrapper.init must have set the context first. A
 * failed read gives an empty object for that call only. The accessors fall back to the caller's
 * default, or to "" or an empty table, when a section or key is missing.
 */
package com.peltetra.framework;

import com.peltetra.Util.PTLog;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.java.RSDK;

import java.util.Hashtable;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Reads assets/InitializeCfg/app.json: developerInfo, channelParams, sdkParams and the plug-in
 * list.
 */
public class Wrapper {
    // Read from the asset only while null; a failed read is not kept, so the next call tries again.
    static JSONObject sConfig;

    static JSONObject config() {
        if (sConfig == null) {
            try (Scanner s = new Scanner(PluginWrapper.getContext().getAssets().open("InitializeCfg/app.json"), "UTF-8")) {
                // \A matches only at the start of the input, so next() returns the whole file as
                // one token. An empty asset throws NoSuchElementException, and the catch handles
                // it.
                sConfig = new JSONObject(s.useDelimiter("\\A").next());
            } catch (Exception e) {
                PTLog.tag("Wrapper").e("read InitializeCfg/app.json failed", e);
                return new JSONObject();
            }
        }
        return sConfig;
    }

    private static String param(String section, String key, String def) {
        JSONObject params = config().optJSONObject(section);
        // Example: channelParams {"r_sub_app_id":"7"} gives "7". If the section or the key is
        // missing, the caller's def comes back.
        return params == null ? def : params.optString(key, def);
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        JSONObject info = config().optJSONObject("developerInfo");
        return WrapperUtil.toHashtable(info == null ? new JSONObject() : info);
    }

    public static String getChannelParm_r_sub_app_id(String def) {
        return param("channelParams", "r_sub_app_id", def);
    }

    public static String getChannelParm_r_channel_app_id(String def) {
        return param("channelParams", "r_channel_app_id", def);
    }

    public static String getSDKParm_r_order_url(String pluginName) {
        JSONObject params = config().optJSONObject("sdkParams");
        // Keyed by plug-in name, e.g. sdkParams {"X":{"r_order_url":"u"}} gives "u" for "X", and
        // "" for any other name.
        params = params == null ? null : params.optJSONObject(pluginName);
        return params == null ? "" : params.optString("r_order_url");
    }

    public static boolean isDebugMode() {
        return RSDK.isDebug;
    }
}

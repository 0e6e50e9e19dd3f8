/*
 * Holds the plug-ins named in the config's "plugins" list and reaches them by reflection. init
 * records each entry under its className and then builds each class from this package through a
 * (Context) constructor. Lookups by type and id read that entry back through the instance's simple
 * class name. call picks a plug-in, resolves a public method by name and argument shape, and
 * invokes it; the public call wrappers turn any failure into "" or false. Activity events go to
 * every registered callback in registration order, and init clears plug-ins and entries but never
 * the callbacks.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peltetra.Util.PTLog;
import com.peltetra.framework.java.RSDKParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the plug-ins listed in the config, calls their methods by name, runs code on the main
 * thread and passes the host Activity's events to the registered IActivityCallbacks.
 */
public class PluginWrapper {
    /**
     * These type codes are compared with the int "type" in each plug-in's config entry by
     * findPlugin and getPlugins.
     */
    public static final int PLUGIN_TYPE_ANALYTICS = 1;
    public static final int PLUGIN_TYPE_IAP = 3;
    public static final int PLUGIN_TYPE_PUSH = 4;
    public static final int PLUGIN_TYPE_USER = 5;
    public static final int PLUGIN_TYPE_SOCIAL = 6;
    public static final int PLUGIN_TYPE_ADS = 7;
    public static final int PLUGIN_TYPE_CUSTOMER_SERVICE = 8;

    /**
     * Set by init. Wrapper.config opens its asset through getContext, so any config lookup needs
     * init to have run first.
     */
    private static Context sContext;
    // Config entry ({className, type, id, name}) per simple class name.
    private static final Hashtable<String, JSONObject> sPluginInfo = new Hashtable<String, JSONObject>();
    /**
     * Holds the instances in config order. A class whose load failed is simply absent, so lookups
     * fall through to the next match or to null.
     */
    private static final ArrayList<Object> sPlugins = new ArrayList<Object>();
    /**
     * Callbacks are added by setActivityCallback and never removed. Adding the same callback twice
     * makes it hear each event twice.
     */
    private static final ArrayList<IActivityCallback> sActivityCallbacks = new ArrayList<IActivityCallback>();

    /**
     * Loads every configured plug-in, in list order, with its (Context) constructor. The ids and
     * names are registered first, because a plug-in's constructor may ask for them.
     */
    public static void init(Context context, String app_id, String app_secret, String app_key, String customParam) {
        // This must come before Wrapper.config() below, because config reads the asset through
        // this context.
        sContext = context;
        // A second init replaces the plug-ins and their entries. sActivityCallbacks is kept, so
        // callbacks registered earlier still hear events.
        sPluginInfo.clear();
        sPlugins.clear();
        JSONArray list = Wrapper.config().optJSONArray("plugins");
        // With no "plugins" array nothing loads, and every lookup gives null, "" or an empty list.
        if (list == null) {
            list = new JSONArray();
        }
        // The first pass registers every entry, so getSuportPluginId and getSuportPluginname
        // already answer inside the constructors run by the second pass. A repeated className
        // keeps its last entry.
        for (int i = 0; i < list.length(); i++) {
            JSONObject info = list.optJSONObject(i);
            sPluginInfo.put(info.optString("className"), info);
        }
        for (int i = 0; i < list.length(); i++) {
            String className = list.optJSONObject(i).optString("className");
            try {
                // The class needs a public (Context) constructor. A missing class or constructor,
                // or a constructor that throws, is logged and skipped, and the rest still load.
                sPlugins.add(Class.forName("com.peltetra.framework." + className).getConstructor(Context.class).newInstance(context));
            } catch (Exception e) {
                PTLog.tag("PluginWrapper").e("load " + className + " failed", e);
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Unknown names get an empty object, so optString gives "" and optInt gives 0, which matches
     * none of the type constants.
     */
    private static JSONObject info(String className) {
        JSONObject info = sPluginInfo.get(className);
        return info == null ? new JSONObject() : info;
    }

    public static String getSuportPluginId(String className) {
        return info(className).optString("id");
    }

    public static String getSuportPluginname(String className) {
        return info(className).optString("name");
    }

    /**
     * The first loaded plug-in of that type whose id is pluginId; a null or empty pluginId takes
     * the first of the type.
     */
    private static Object findPlugin(int type, String pluginId) {
        // Matching goes through getSimpleName, so a plug-in is found only when its config
        // className equals its simple class name.
        for (Object plugin : sPlugins) {
            JSONObject info = info(plugin.getClass().getSimpleName());
            // Example: with entries {type 5, id "100001"} and {type 5, id "200"}, findPlugin(5,
            // "200") returns the second, and findPlugin(5, "") returns the first.
            if (info.optInt("type") == type && (TextUtils.isEmpty(pluginId) || pluginId.equals(info.optString("id")))) {
                return plugin;
            }
        }
        return null;
    }

    public static Object getPlugin(int type) {
        return findPlugin(type, null);
    }

    public static ArrayList<Object> getPlugins(int type) {
        ArrayList<Object> plugins = new ArrayList<Object>();
        for (Object plugin : sPlugins) {
            if (info(plugin.getClass().getSimpleName()).optInt("type") == type) {
                plugins.add(plugin);
            }
        }
        return plugins;
    }

    public static String getPluginId(int type) {
        Object plugin = getPlugin(type);
        // Gives an empty string, not null, when no plug-in of this type loaded.
        return plugin == null ? "" : info(plugin.getClass().getSimpleName()).optString("id");
    }

    /**
     * User plug-ins answer for themselves. Any other plug-in counts as supporting every public
     * method of that name, including ones inherited from Object such as toString, whatever the
     * parameter list.
     */
    public static boolean isFunctionSupported(int type, String pluginId, String method) {
        Object plugin = findPlugin(type, pluginId);
        if (plugin instanceof InterfaceUser) {
            return ((InterfaceUser) plugin).isSupportFunction(method);
        }
        if (plugin != null) {
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Invokes the plug-in's public method with no argument, or with p's String or JSONObject.
     * Throws if there is no such plug-in or method, or the method throws.
     */
    private static Object call(int type, String pluginId, String method, RSDKParam p) throws Exception {
        Object plugin = findPlugin(type, pluginId);
        if (plugin == null) {
            throw new IllegalArgumentException("no plugin of type " + type + " with id " + pluginId);
        }
        // A null p selects the overload with no arguments.
        if (p == null) {
            return plugin.getClass().getMethod(method).invoke(plugin);
        }
        // getMethod needs exact parameter types: a JSONObject value selects a (JSONObject)
        // overload, and any other value a (String) overload.
        Class<?> argType = p.getValue() instanceof JSONObject ? JSONObject.class : String.class;
        try {
            return plugin.getClass().getMethod(method, argType).invoke(plugin, p.getValue());
        } catch (NoSuchMethodException e) {
            // A method of several String parameters takes them from a JSON array, e.g. ["key", "msg"].
            JSONArray array = new JSONArray((String) p.getValue());
            // Example: ["key","msg"] resolves method(String, String) and passes "key" and "msg". A
            // value that is not JSON array text throws, and the public wrappers log that throw.
            Object[] args = new Object[array.length()];
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.getString(i);
                types[i] = String.class;
            }
            // An exception thrown by the plug-in method itself arrives wrapped in
            // InvocationTargetException.
            return plugin.getClass().getMethod(method, types).invoke(plugin, args);
        }
    }

    /**
     * The method's result as a string; "" when it returns nothing or the call fails.
     */
    public static String callReturnStringFunctionWithRSDKParam(int type, String pluginId, String method, RSDKParam p) {
        try {
            Object ret = call(type, pluginId, method, p);
            // A null return, as from a void method, also becomes "", so "" alone cannot tell a
            // failure from an empty answer.
            return ret == null ? "" : ret.toString();
        } catch (Exception e) {
            PTLog.tag("PluginWrapper").e("call " + pluginId + method + " failed", e);
            return "";
        }
    }

    /**
     * Returns true once the method ran without throwing; its return value is ignored.
     */
    public static boolean callFunctionWithRSDKParam(int type, String pluginId, String method, RSDKParam p) {
        try {
            call(type, pluginId, method, p);
            return true;
        } catch (Exception e) {
            PTLog.tag("PluginWrapper").e("call " + pluginId + method + " failed", e);
            return false;
        }
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread r runs inline and finishes before this returns. From any other thread
        // it is queued, and this returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            postOnMainThread(r);
        }
    }

    public static void postOnMainThread(Runnable r) {
        // This always queues, even on the main thread, so r runs only after the current message
        // finishes.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallbacks.add(callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each forwarder walks the list on the calling thread. An exception from one callback
        // skips the callbacks after it.
        for (IActivityCallback c : sActivityCallbacks) c.onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        for (IActivityCallback c : sActivityCallbacks) c.onDestroy();
    }

    public static void onStart() {
        for (IActivityCallback c : sActivityCallbacks) c.onStart();
    }

    public static void onRestart() {
        for (IActivityCallback c : sActivityCallbacks) c.onRestart();
    }

    public static void onNewIntent(Intent intent) {
        for (IActivityCallback c : sActivityCallbacks) c.onNewIntent(intent);
    }

    public static void onPause() {
        for (IActivityCallback c : sActivityCallbacks) c.onPause();
    }

    public static void onResume() {
        for (IActivityCallback c : sActivityCallbacks) c.onResume();
    }

    public static void onStop() {
        for (IActivityCallback c : sActivityCallbacks) c.onStop();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback c : sActivityCallbacks) c.onWindowFocusChanged(hasFocus);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback c : sActivityCallbacks) c.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

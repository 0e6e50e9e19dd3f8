package com.peltetra.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

/** Starts the program as Unity does and reads what Unity gets back. */
public final class Harness {

    /** Clears the singletons a previous test left in this sandbox, and the replies. */
    public static void reset() throws Exception {
        Wrapper.sConfig = null;
        GoogleWrapper.mInstance = null;
        set(RgoogleWrapper.class, "mInstance", null);
        set(DebugWrapper.class, "mInstance", null);
        set(ApplovinWrapper.class, "mInstance", null);
        set(FacebookWrapper.class, "mIsInited", false);
        set(com.peltetra.framework.controller.impl.RSDKPlatform.class, "mInstance", null);
        set(com.unity3d.player.base.CMDCompatibility.class, "mInstance", null);
        set(com.peltetra.framework.controller.ControlTime.class, "mControlTime", null);
        Field callbacks = PluginWrapper.class.getDeclaredField("sActivityCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
        UnityPlayer.messages.clear();
        com.facebook.FacebookSdk.failInit = false;
        StandInServer.start();
    }

    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Puts the given user plug-in in the config's place of the user entry. */
    public static void useUserPlugin(String className, String id, String name) throws Exception {
        if (Wrapper.sConfig == null) {
            Wrapper.sConfig = new JSONObject(new Scanner(RuntimeEnvironment.getApplication().getAssets().open("InitializeCfg/app.json"), "UTF-8").useDelimiter("\\A").next());
        }
        JSONArray plugins = Wrapper.sConfig.getJSONArray("plugins");
        plugins.put(0, new JSONObject().put("className", className).put("type", 5).put("id", id).put("name", name));
    }

    /** Resets, builds the Activity and starts the SDK as Unity does; returns once the init replies are in. */
    public static UnityPlayerActivity start() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        SdkUtil.initSDK();
        settle();
        return activity;
    }

    /** Runs the main looper until no reply has come for 300 ms (HTTP replies arrive from other threads). */
    public static void settle() throws InterruptedException {
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300) {
            shadowOf(Looper.getMainLooper()).idle();
            if (UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }

    /** Every reply Unity got for cmd, as {code, info}. */
    public static List<JSONObject> replies(String cmd) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String[] m : UnityPlayer.messages) {
            JSONObject reply = new JSONObject(m[2]);
            if (cmd.equals(reply.getString("cmd"))) {
                out.add(reply);
            }
        }
        return out;
    }

    /** The last reply Unity got for cmd. */
    public static JSONObject last(String cmd) throws Exception {
        List<JSONObject> all = replies(cmd);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}

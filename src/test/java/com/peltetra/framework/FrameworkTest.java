/*
 * Robolectric tests of plug-in system start-up and the calls built on it: init reporting,
 * credential checks, channel ids and versions, custom functions of the user, IAP and ad plug-ins,
 * login, and the HTTP calls for reports, login tokens and orders against StandInServer. Command
 * replies are read back from Harness per command. HTTP answers are collected by Answer, which
 * idles the main looper until its listener is called.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKAds;
import com.peltetra.framework.java.RSDKIAP;
import com.peltetra.framework.java.RSDKParam;
import com.peltetra.framework.java.RSDKUser;
import com.unity3d.player.SdkUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    /**
     * A local address with no server; requests to it end in error, which login reports as code 5
     * and the order call as a null body.
     */
    static final String NO_SERVER = "http://127.0.0.1:1/";

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // Wrapper reads its asset through PluginWrapper's context, which a first test has not set yet.
        Harness.set(PluginWrapper.class, "sContext", RuntimeEnvironment.getApplication());
    }

    /**
     * Reads "result" from a reply's info, the shape that callPluginFunction in CMDCompatibility
     * sends for sdkcmd_call_custom_func.
     */
    static String result(String cmd) throws Exception {
        return new JSONObject(Harness.last(cmd).getString("info")).getString("result");
    }

    @Test
    public void initLoadsEveryConfiguredPluginAndReportsTheInitResults() throws Exception {
        Harness.start();
        // user init 0 and IAP init 5, through RSDKUser's and RSDKIAP's listeners
        assertEquals("0", Harness.last("sdkcmd_init").getString("code"));
        assertEquals("5", Harness.last("sdkcmd_pay").getString("code"));
        JSONArray list = Wrapper.config().getJSONArray("plugins");
        // Each config entry must have a loaded plug-in of its type whose simple class name equals
        // its className; the assertion message names the entry that failed.
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            boolean loaded = false;
            for (Object plugin : PluginWrapper.getPlugins(entry.getInt("type"))) {
                loaded |= plugin.getClass().getSimpleName().equals(entry.getString("className"));
            }
            assertTrue(entry.toString(), loaded);
        }
    }

    @Test
    public void initRefusesMissingCredentialsAndBadContexts() throws Exception {
        Activity activity = Harness.start();
        Object user = PluginWrapper.getPlugin(PluginWrapper.PLUGIN_TYPE_USER);
        // Each case leaves out one of appKey, appSecret or privateKey, and the toast must name it.
        String[][] cases = {{"", "s", "k", "appKey"}, {"i", null, "k", "appSecret"}, {"i", "s", "", "privateKey"}};
        for (String[] c : cases) {
            RSDK.getInstance().initPluginSystem(activity, c[0], c[1], c[2], "");
            assertTrue(ShadowToast.getTextOfLatestToast().contains(c[3]));
        }
        // After the refused inits the same user plug-in object is still loaded, so they changed
        // nothing.
        assertSame(user, PluginWrapper.getPlugin(PluginWrapper.PLUGIN_TYPE_USER));
        try {
            RSDK.getInstance().initPluginSystem(null, "i", "s", "k", "");
            fail();
        } catch (NullPointerException e) {
        }
        try {
            // An application context is refused with this message, while a null context throws
            // NullPointerException.
            RSDK.getInstance().initPluginSystem(RuntimeEnvironment.getApplication(), "i", "s", "k", "");
            fail();
        } catch (RuntimeException e) {
            assertEquals("context cannot be cast to Activity", e.getMessage());
        }
    }

    @Test
    public void channelIdsComeFromTheConfigAndVersionsFromThePackage() throws Exception {
        Activity activity = Harness.start();
        // Sub and channel app ids come from the config's channelParams; once that is removed, both
        // read as empty.
        assertEquals("1001", new JSONObject(SdkUtil.visitCmdSync("sdkcmd_get_sub_app_id", "")).getString("info"));
        assertEquals("2001", new JSONObject(SdkUtil.visitCmdSync("sdkcmd_get_channel_app_id", "")).getString("info"));
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Versions are read from the package info on each call, so changing it here changes the
        // answers.
        info.versionName = "2.5";
        info.versionCode = 7;
        assertEquals("2.5", RSDK.getVersionName());
        assertEquals("7", RSDK.getVersionCode());
        Wrapper.config().remove("channelParams");
        assertEquals("", RSDK.getSubAppId());
        assertEquals("", RSDK.getChannelAppId());
    }

    @Test
    public void userCustomFunctionReachesUserDebugAndItsResultTheListener() throws Exception {
        Harness.useUserPlugin("UserDebug", "999999", "debug");
        Harness.start();
        RSDKUser user = RSDKUser.getInstance();
        assertTrue(user.isFunctionSupported("999999", "testCustomFunction1"));
        assertFalse(user.isFunctionSupported("999999", "noSuchMethod"));
        // Support is checked by plug-in id and method together, so a known method under another id
        // is false.
        assertFalse(user.isFunctionSupported("100001", "testCustomFunction1"));
        // These calls return at once: "111111" without a param, and the param itself, "p", with
        // one.
        assertEquals("111111", user.callStringFunction("999999", "testCustomFunction1"));
        assertEquals("p", user.callStringFunction("999999", "testCustomFunction1", new RSDKParam("p")));
        // The listener for this call is kept under "999999testCustomFunction", plug-in id then
        // method, so UserDebug's customFunctionResult with that key reaches it and "done" becomes
        // the reply's result.
        SdkUtil.visitCmd("sdkcmd_call_custom_func", "{\"functionName\":\"testCustomFunction\",\"pluginId\":\"999999\",\"params\":\"x\"}");
        ((UserDebug) PluginWrapper.getPlugin(PluginWrapper.PLUGIN_TYPE_USER)).customFunctionResult("999999testCustomFunction", "done");
        Harness.settle();
        assertEquals("done", result("sdkcmd_call_custom_func"));
    }

    @Test
    public void iapAndAdCustomFunctionsAnswerUnderPluginIdAndMethod() throws Exception {
        Harness.start();
        // The ad plug-in's id is read at run time; 600001 is the IAP plug-in, which has no
        // isAdCapped.
        String adsId = PluginWrapper.getPluginId(PluginWrapper.PLUGIN_TYPE_ADS);
        assertTrue(RSDKIAP.getInstance().isFunctionSupported("600001", "reqProducts"));
        assertFalse(RSDKIAP.getInstance().isFunctionSupported("600001", "noSuchMethod"));
        assertTrue(RSDKAds.getInstance().isFunctionSupported(adsId, "isAdCapped"));
        assertFalse(RSDKAds.getInstance().isFunctionSupported("600001", "isAdCapped"));
        // params is a JSON array string of product ids, and the answer is an array of products
        // carrying productId.
        SdkUtil.visitCmd("sdkcmd_call_custom_func", "{\"functionName\":\"reqProducts\",\"pluginId\":\"600001\",\"params\":\"[\\\"gem_pack_small\\\"]\"}");
        Harness.settle();
        assertEquals("gem_pack_small", new JSONArray(result("sdkcmd_call_custom_func")).getJSONObject(0).getString("productId"));
        SdkUtil.visitCmd("sdkcmd_call_custom_func", "{\"functionName\":\"isAdCapped\",\"pluginId\":\"" + adsId + "\"}");
        Harness.settle();
        // isAdCapped answers JSON whose data field is "false".
        assertEquals("false", new JSONObject(result("sdkcmd_call_custom_func")).getString("data"));
    }

    @Test
    public void loginGoesToTheLoginServerAndFailsWithoutOne() throws Exception {
        Harness.useUserPlugin("UserDebug", "999999", "debug");
        Harness.start();
        SdkUtil.visitCmd("sdkcmd_login", "{}");
        Harness.settle();
        // With the stock config this login answers code 2 and a pid_prefix of "debug_".
        assertEquals("2", Harness.last("sdkcmd_login").getString("code"));
        assertEquals("debug_", new JSONObject(Harness.last("sdkcmd_login").getString("info")).getString("pid_prefix"));

        // setUp runs again to reset Harness before the second login in the same test.
        setUp();
        Harness.useUserPlugin("UserDebug", "999999", "debug");
        Wrapper.config().getJSONObject("developerInfo").put("oauthLoginServer", NO_SERVER + "login");
        Harness.start();
        SdkUtil.visitCmd("sdkcmd_login", "{}");
        Harness.settle();
        // Pointing oauthLoginServer at NO_SERVER makes the same login answer code 5.
        assertEquals("5", Harness.last("sdkcmd_login").getString("code"));
    }

    /** Records one answer of an HTTP call. */
    static class Answer implements SdkHttpListener {
        /**
         * body stays null when onError is called; done is set by either answer.
         */
        String body;
        boolean done;

        public void onResponse(String b) {
            body = b;
            done = true;
        }

        public void onError() {
            done = true;
        }

        /**
         * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all, before
         * failing if no answer came.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(done);
            return this;
        }
    }

    /**
     * Arguments alternate key and value, e.g. table("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException, and a null value makes Hashtable throw
     * NullPointerException.
     */
    static Hashtable<String, String> table(String... kv) {
        Hashtable<String, String> t = new Hashtable<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            t.put(kv[i], kv[i + 1]);
        }
        return t;
    }

    @Test
    public void serverCallsHandGoodAndRefusedAnswersAndErrorsToTheListener() throws Exception {
        Harness.start();
        StandInServer.reports.clear();
        Answer report = new Answer();
        WrapperUtil.reportToGame(null, table("server_url", StandInServer.BASE + "/report", "event", "lv"), report);
        // The report reaches the server with its other fields but without server_url, which here
        // only sets where the request goes.
        assertEquals("ok", new JSONObject(report.await().body).getString("status"));
        assertEquals("lv", StandInServer.reports.get(0).get("event"));
        assertFalse(StandInServer.reports.get(0).containsKey("server_url"));

        final String[] failed = new String[1];
        ILoginCallback callback = new ILoginCallback() {
            public void onSuccessed(int code, String msg) {
            }

            public void onFailed(int code, String msg) {
                failed[0] = code + msg;
            }
        };
        Answer login = new Answer();
        String param = UserWrapper.formatLoginRequestData("facebook", "", "", "42", "", "", "", "", "", "", "", "", "").toString();
        UserWrapper.getAccessToken(null, table("server_url", StandInServer.BASE + "/login", "rsdk_param", param), login);
        // An answer without token and pid gives null and calls onFailed with code 5 and that
        // message.
        assertNull(UserWrapper.handlerLoginDataFromServer(login.await().body, callback));
        assertEquals("5token and pid are required", failed[0]);

        Hashtable<String, String> order = IAPWrapper.formatPayRequestData("0.99", "r", "s", "42", "gem_pack_small", null, "", "", "1", "");
        order.put("r_order_url", StandInServer.BASE + "/order");
        Answer ordered = new Answer();
        IAPWrapper.getPayOrderId(null, order, ordered);
        String orderId = IAPWrapper.handlerGetOrderIdDataFromServer(ordered.await().body).orderId;
        // The same order is paid twice and accepted only once: ok, then fail.
        for (String status : new String[]{"ok", "fail"}) {
            Answer paid = new Answer();
            IAPWrapper.sendPaymentToServer(null, table("order_id", orderId), false, paid);
            assertEquals(status, new JSONObject(paid.await().body).getString("status"));
        }
        // An empty product_id is refused, and the handler returns null.
        order.put("product_id", "");
        Answer refused = new Answer();
        IAPWrapper.getPayOrderId(null, order, refused);
        assertNull(IAPWrapper.handlerGetOrderIdDataFromServer(refused.await().body));

        order.put("r_order_url", NO_SERVER + "order");
        Answer none = new Answer();
        IAPWrapper.getPayOrderId(null, order, none);
        // With no server the listener gets onError, so body stays null.
        assertNull(none.await().body);
    }
}

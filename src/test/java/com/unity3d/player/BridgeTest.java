/*
 * Sends commands to the Unity bridge through SdkUtil as the engine does and checks every result
 * the tests can see: the replies Harness records, UnityPlayer.messages, CrashReport.reports, and
 * Robolectric's shadows of activities, dialogs, permissions and the process. setUp clears the
 * crash reports, the SdkUtil proxy and the killed-process record, and resets Harness, so no test
 * sees another's effects. Most tests begin with Harness.start, while a few build a bare activity
 * with Robolectric instead. Replies that come later are checked only after idle or Harness.settle.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.peltetra.framework.Harness;
import com.peltetra.framework.java.RSDK;
import com.peltetra.framework.java.RSDKUser;
import com.peltetra.game.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.a.d;
import com.unity3d.player.base.webview.CommonWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * This is the async command name. The sync form appends _synchronous, and its replies are
     * still looked up under this name.
     */
    private static final String CUSTOM = "sdkcmd_call_custom_func";

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        CrashReport.reports.clear();
        SdkUtil.setProxy(null);
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * Runs the tasks queued on the main looper, which Robolectric otherwise leaves waiting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a custom function, sync or not; returns the info of the sdkcmd_call_custom_func reply
     * (null if none) with its code, and the sync return's info as "returned".
     */
    private static JSONObject custom(boolean sync, String info) throws Exception {
        // Cleared first so that the reply read below can only come from this call. A null return
        // therefore means the call sent no reply.
        UnityPlayer.messages.clear();
        // An async call has no return value, so it starts as code 0 with no info, and "returned"
        // ends up null in async runs.
        JSONObject ret = new JSONObject().put("code", "0");
        if (sync) {
            ret = new JSONObject(SdkUtil.visitCmdSync(CUSTOM + "_synchronous", info));
        } else {
            SdkUtil.visitCmd(CUSTOM, info);
        }
        // The sync call must itself return code 0, even when its reply later carries -1, as the
        // bad-info cases show.
        assertEquals("0", ret.getString("code"));
        idle();
        JSONObject reply = Harness.last(CUSTOM);
        // Merges the reply's info with its code and the sync return's info. For a sync
        // getAndroidId this gives functionName, params.result, code "0" and returned equal to that
        // same result.
        return reply == null ? null : new JSONObject(reply.getString("info")).put("code", reply.getString("code")).put("returned", ret.opt("info"));
    }

    @Test
    public void startSendsInitOnceAndTheIapInitUnderPay() throws Exception {
        Harness.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityApplication);
        // Start must produce exactly one init reply, with code 0, and a pay reply with code 5,
        // even though no pay command was sent.
        assertEquals(1, Harness.replies("sdkcmd_init").size());
        assertEquals("0", Harness.last("sdkcmd_init").getString("code"));
        assertEquals("5", Harness.last("sdkcmd_pay").getString("code"));
    }

    @Test
    public void withoutNetworkTheDialogShowsTheTextsAndBothButtonsEndTheApp() throws Exception {
        UnityPlayerActivity act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Each button is tried after a fresh initSDK with no active network, and either button
        // must kill the process and finish the activity.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            ShadowProcess.clearKilledProcesses();
            SdkUtil.initSDK();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(act.getString(R.string.RSDK_TEXT_NETWORK_UNREACHABLE), shadowOf(dialog).getMessage().toString());
            assertEquals(act.getString(R.string.RSDK_TEXT_PROMPT), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals(act.getString(R.string.RSDK_EXIT_CANCEL), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(button).performClick();
            idle();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(act.isFinishing());
        }
        // Over both rounds only one intent was started, and it opens the wireless settings.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(act).getNextStartedActivity().getAction());
        assertNull(shadowOf(act).getNextStartedActivity());
        // The no-network path sends nothing to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void eachApplicationToolFunctionAnswersSyncAndAsync() throws Exception {
        UnityPlayerActivity act = Harness.start();
        Application app = RuntimeEnvironment.getApplication();
        // Only CAMERA is granted, and checkPermission with type 1 is expected to report true
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AppDetails";
        // Registers a settings activity for the details intent, so openApplicationDetailsSettings
        // has an activity to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settings);
        // Every function runs async and then sync. In the sync runs the reply must still arrive,
        // and its result must equal what the sync call returned.
        for (boolean sync : new boolean[]{false, true}) {
            // For these four functions the test only checks that the result is not empty.
            for (String fn : new String[]{"getAndroidId", "getSessionId", "getUUID", "isForegroundProcess"}) {
                JSONObject reply = custom(sync, "{\"functionName\":\"" + fn + "\"}");
                String result = reply.getJSONObject("params").getString("result");
                assertEquals(fn + "0", reply.getString("functionName") + reply.getString("code"));
                assertFalse(result.isEmpty());
                assertEquals(sync ? result : null, reply.opt("returned"));
            }
            JSONObject base = custom(sync, "{\"functionName\":\"getBaseInfo\"}").getJSONObject("params");
            assertEquals(0, base.getInt("cutoutHeight"));
            assertEquals(1001, base.getInt("subAppId"));
            assertEquals(32, base.getJSONObject("devicesInfo").getString("app_unique_id").length());
            assertEquals(Locale.getDefault().getLanguage(),
                    custom(sync, "{\"functionName\":\"getLocalLanguage\"}").getJSONObject("params").getString("localLanguage"));
            JSONObject granted = custom(sync, "{\"functionName\":\"checkPermission\",\"params\":{\"permissionType\":1}}");
            assertTrue(granted.getJSONObject("params").getBoolean("permissionStatus"));
            // Runs only in the async round. Type 3 is not granted, so the call sends no reply at
            // first and requests the permission with request code 3. It replies once the activity
            // gets the denied result, with permissionStatus false.
            if (!sync) {
                assertNull(custom(false, "{\"functionName\":\"checkPermission\",\"params\":{\"permissionType\":3}}"));
                assertEquals(3, shadowOf(act).getLastRequestedPermission().requestCode);
                act.onRequestPermissionsResult(3, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
                JSONObject asked = new JSONObject(Harness.last(CUSTOM).getString("info")).getJSONObject("params");
                assertEquals(3, asked.getInt("permissionType"));
                assertFalse(asked.getBoolean("permissionStatus"));
            }
            // showWebView sends no reply. It starts CommonWebViewActivity and passes the url as an
            // extra.
            assertNull(custom(sync, "{\"functionName\":\"showWebView\",\"params\":{\"url\":\"http://127.0.0.1:18765/thirdpay\"}}"));
            Intent web = shadowOf(act).getNextStartedActivity();
            assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18765/thirdpay", web.getStringExtra("url"));
            custom(sync, "{\"functionName\":\"gotoGoogleStore\"}");
            assertEquals("com.android.vending", shadowOf(act).getNextStartedActivity().getPackage());
            custom(sync, "{\"functionName\":\"openApplicationDetailsSettings\"}");
            // The settings intent must carry the package URI built above.
            assertEquals(details.getData(), shadowOf(act).getNextStartedActivity().getData());
        }
    }

    @Test
    public void aPluginMethodByNameAnswersWhenThePluginDoesAndBadInfoAnswersMinusOne() throws Exception {
        Harness.start();
        for (boolean sync : new boolean[]{false, true}) {
            // A function named together with a pluginId is answered by that plugin. The reply
            // echoes the pluginId and holds the plugin's own result as a JSON string whose code is
            // 0.
            JSONObject reply = custom(sync, "{\"functionName\":\"getDeepLinkData\",\"pluginId\":\"100001\"}");
            assertEquals("0", reply.getString("code"));
            assertEquals("100001", reply.getString("pluginId"));
            assertEquals(0, new JSONObject(reply.getString("result")).getInt("code"));
            // Broken JSON, an unknown function without a plugin, and an unknown function on a
            // loaded plugin each answer -1 with a non-empty errMsg.
            for (String bad : new String[]{"{", "{\"functionName\":\"noSuch\"}", "{\"functionName\":\"noSuch\",\"pluginId\":\"100001\"}"}) {
                reply = custom(sync, bad);
                assertEquals("-1", reply.getString("code"));
                assertFalse(reply.getJSONObject("params").getString("errMsg").isEmpty());
            }
        }
    }

    @Test
    public void appCommandsHandledByTheBridge() throws Exception {
        UnityPlayerActivity act = Harness.start();
        UnityPlayer.messages.clear();
        SdkUtil.visitCmd("get_app_memory", "");
        JSONObject memory = new JSONObject(Harness.last("get_app_memory").getString("info"));
        assertTrue(memory.has("pss") && memory.has("availMemory"));
        SdkUtil.visitCmd("sdkcmd_removesplashview", "");
        SdkUtil.visitCmd("sdkcmd_isThroughNoviceGuidance", "");
        // The novice-guidance command stores NoviceGuidanceStatus true in the preferences named
        // after the package.
        assertTrue(act.getSharedPreferences(act.getPackageName(), 0).getBoolean("NoviceGuidanceStatus", false));
        // TRUE turns debug on, and "no" turns it off again.
        SdkUtil.visitCmd("sdkcmd_set_debug", "TRUE");
        assertTrue(RSDK.isDebug);
        SdkUtil.visitCmd("sdkcmd_set_debug", "no");
        assertFalse(RSDK.isDebug);
        // Of the commands since the clear, only get_app_memory sent a message to Unity, so the
        // splash, guidance and debug commands send none.
        assertEquals(1, UnityPlayer.messages.size());
        // This command opens its info in an ACTION_VIEW intent rather than in the in-app web view.
        SdkUtil.visitCmd("sdk_cmd_open_webview", "http://127.0.0.1:18765/thirdpay");
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18765/thirdpay", view.getDataString());
        SdkUtil.visitCmd("restart_Application", "");
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags must be set, so the restart runs in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The process is killed only after a delay, so it is still alive until the looper moves
        // 100 ms on.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void syncQueriesAndResultsNoCommandWaitsForAnswerTheirCommand() throws Exception {
        // A debug user plugin is loaded before start, so login, the queries, the account switch
        // and logout each have a plugin to answer them.
        Harness.useUserPlugin("UserDebug", "999999", "debug");
        Harness.start();
        String[][] sync = {{"sdkcmd_get_channel_app_id", "2001"}, {"sdkcmd_get_sub_app_id", "1001"}, {"sdkcmd_get_currency_info", "USD_US"}};
        for (String[] q : sync) {
            JSONObject ret = new JSONObject(SdkUtil.visitCmdSync(q[0], ""));
            // Each sync query returns its cmd, code 0 and the value in a single call.
            assertEquals(q[0] + "0" + q[1], ret.getString("cmd") + ret.getString("code") + ret.getString("info"));
        }
        // Each async command answers under its own name with its own code: login 2, anti-addiction
        // 36, account switch 15, and logout through the plugin 7.
        String[][] async = {{"sdkcmd_login", "{}", "2"}, {"sdkcmd_anti_addiction_query", "", "36"},
                {"sdkcmd_account_switch", "", "15"}, {CUSTOM, "{\"functionName\":\"logout\",\"pluginId\":\"999999\"}", "7"}};
        for (String[] c : async) {
            SdkUtil.visitCmd(c[0], c[1]);
            Harness.settle();
            assertEquals(c[0], c[2], Harness.last(c[0]).getString("code"));
        }
        // None of these commands sends init again.
        assertEquals(1, Harness.replies("sdkcmd_init").size());
    }

    @Test
    public void crashReportsCarryTheProxysCrashInfoAndTheCrashTestCrashes() throws Exception {
        // An uncaught exception on a plain thread becomes a crash report. With no proxy set, its
        // CrashInfo extra is the empty string.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        assertEquals("", CrashReport.reports.get(0).extra.get("CrashInfo"));
        // Once a proxy is set, its string goes into CrashInfo.
        SdkUtil.setProxy(() -> "scene=battle");
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // With the bugly_crash_test meta-data flag set, Application.onCreate throws "test Java
        // crash". The flag is cleared in finally so that later tests start normally.
        meta.putBoolean("bugly_crash_test", true);
        try {
            app.onCreate();
            fail();
        } catch (RuntimeException e) {
            assertEquals("test Java crash", e.getMessage());
        } finally {
            meta.putBoolean("bugly_crash_test", false);
        }
        assertEquals("test Java crash", CrashReport.reports.get(1).message);
        assertEquals("scene=battle", CrashReport.reports.get(1).extra.get("CrashInfo"));
    }

    @Test
    public void operationsNoLoadedPluginCanRunAnswerTheFrameworksFailure() throws Exception {
        Harness.start();
        // No loaded plugin handles these four operations, so each answers -1 after the looper
        // idles.
        for (String cmd : new String[]{"sdkcmd_start_push", "sdkcmd_set_alias", "sdkcmd_show_customer_service", "sdkcmd_exit"}) {
            SdkUtil.visitCmd(cmd, "{}");
            idle();
            assertEquals("-1", Harness.last(cmd).getString("code"));
        }
    }

    @Test
    public void theEnginesDeniedPermissionsReachItsCallbackOnceEachInOrder() throws Exception {
        UnityPlayerActivity act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        List<String> denied = new ArrayList<>();
        d engine = new d(denied::add);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        engine.request(act, asked, 9);
        assertArrayEquals(asked, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        engine.onRequestPermissionsResult(asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isEmpty());
        idle();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), denied);
    }

    @Test
    public void imResponReachesUnityAndAFailureIsReported() throws Exception {
        // Both responses reach Unity as NativeRespon / ImRespon messages. Only the non-zero code
        // is also sent as a crash report, whose message joins cmd, code and info.
        SdkUtil.cmdImRespon("sdkcmd_pay", "0", "ok");
        SdkUtil.cmdImRespon("sdkcmd_pay", "1", "declined");
        String[] sent = UnityPlayer.messages.get(1);
        assertEquals("NativeRespon ImRespon", sent[0] + " " + sent[1]);
        assertEquals("1", new JSONObject(sent[2]).getString("code"));
        assertEquals(1, CrashReport.reports.size());
        assertEquals("cmd:sdkcmd_pay code:1 info:declined", CrashReport.reports.get(0).message);
    }

    @Test
    public void aRepeatedLoginTapAndARepeatedLoginCallbackAreDropped() throws Exception {
        Harness.start();
        // With the server stopped, login fails, and the second of two taps sent together is
        // dropped.
        StandInServer.stop();
        SdkUtil.visitCmd("sdkcmd_login", "{}");
        SdkUtil.visitCmd("sdkcmd_login", "{}");
        Harness.settle();
        StandInServer.start();
        // A failed login (5) holds no callback mark, so only the tap check can have kept it to one.
        assertEquals(1, Harness.replies("sdkcmd_login").size());
        assertEquals("5", Harness.last("sdkcmd_login").getString("code"));
        // Waits past the one-second tap window so that this login is accepted.
        Thread.sleep(1100);
        SdkUtil.visitCmd("sdkcmd_login", "{}");
        Harness.settle();
        // A second success callback straight after the login is dropped, which leaves two login
        // replies in all.
        RSDKUser.onCallBack(2, "again");
        assertEquals(2, Harness.replies("sdkcmd_login").size());
        assertEquals("2", Harness.last("sdkcmd_login").getString("code"));
    }
}

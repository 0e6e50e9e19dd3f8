/*
 * Checks sign-in and account features of each user plug-in through the commands Unity sends,
 * reading back the replies the harness collected. setUp clears the harness state along with the
 * consent object, the Facebook token and cancel flag, the email requirement, and the recorded
 * Adjust sharings and Firebase consents. Tests that loop over plug-ins call setUp at each pass,
 * because use and dev must change the config before Harness.start inits the plug-in. Tests that
 * skip use keep the config's own user entry and address it as plug-in 100001. cmd, custom, result
 * and switchTo all settle the looper before reading the last reply.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Each row holds the class name, plug-in id and name for useUserPlugin, then the user_type and
     * pid_prefix its login reply must carry.
     */
    static final String[][] USERS = {{"UserRgoogle", "100001", "rgoogle", "rgoogle_"},
            {"UserFacebook", "110002", "facebook", "fb_"}, {"UserDebug", "999999", "debug", "debug_"}};

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.set(UserRgoogle.class, "mConsentInformation", null);
        AccessToken.setCurrentAccessToken(null);
        LoginManager.cancelNext = false;
        FacebookWrapper.needEmailWhenlogin = false;
        Adjust.thirdPartySharings.clear();
        FirebaseAnalytics.consents.clear();
    }

    static void use(String[] user) throws Exception {
        Harness.useUserPlugin(user[0], user[1], user[2]);
    }

    static void dev(String key, String value) throws Exception {
        // Edits the developerInfo that the plug-ins read; the tests always do this before
        // Harness.start.
        Wrapper.config().getJSONObject("developerInfo").put(key, value);
    }

    static JSONObject cmd(String cmd, String info) throws Exception {
        SdkUtil.visitCmd(cmd, info);
        Harness.settle();
        // The result is null when the command got no reply, as with the anti-addiction query made
        // before login.
        return Harness.last(cmd);
    }

    /** Runs a switch whose user comes as a login reply; one comes at most once a second. */
    static JSONObject switchTo(String function, String params) throws Exception {
        // The sleep of 1100 ms leaves a 100 ms margin over that second, so the new login reply is
        // not dropped.
        Thread.sleep(1100);
        // Switch functions belong to plug-in 100001, and the switched user comes back as an
        // sdkcmd_login reply rather than as a custom-function reply.
        custom("100001", function, params);
        return Harness.last("sdkcmd_login");
    }

    static JSONObject custom(String pluginId, String function, String params) throws Exception {
        JSONObject info = new JSONObject().put("functionName", function).put("pluginId", pluginId);
        // params is left out when null, for functions that take none.
        return cmd("sdkcmd_call_custom_func", (params == null ? info : info.put("params", params)).toString());
    }

    static String result(String pluginId, String function, String params) throws Exception {
        // The info of a custom-function reply is a JSON string whose result field holds the
        // answer.
        return new JSONObject(custom(pluginId, function, params).getString("info")).getString("result");
    }

    static void assertReply(String code, String info, JSONObject reply) throws Exception {
        assertEquals(code, reply.getString("code"));
        assertEquals(info, reply.getString("info"));
    }

    @Test
    public void eachUserPluginInitsThenLogsInThroughTheLoginServer() throws Exception {
        for (String[] user : USERS) {
            // setUp runs again each round because use must replace the user entry before
            // Harness.start reads it.
            setUp();
            use(user);
            Harness.start();
            assertEquals("0", Harness.replies("sdkcmd_init").get(0).getString("code"));
            JSONObject data = new JSONObject(cmd("sdkcmd_login", "{}").getString("info"));
            assertEquals(user[2], data.getString("user_type"));
            assertEquals(user[3], data.getString("pid_prefix"));
            assertTrue(data.getString("pid").length() > 0);
        }
        // After the loop the last inited plug-in is UserDebug, so authlogin answers with user_type
        // debug.
        assertEquals("debug", new JSONObject(cmd("sdkcmd_authlogin", "{}").getString("info")).getString("user_type"));
    }

    @Test
    public void loginFailures() throws Exception {
        for (String[] user : new String[][]{USERS[0], USERS[2]}) {
            setUp();
            use(user);
            // An empty oauthLoginServer makes init answer 1 and login answer 5 for both the
            // rgoogle and debug plug-ins.
            dev("oauthLoginServer", "");
            Harness.start();
            assertEquals("1", Harness.replies("sdkcmd_init").get(0).getString("code"));
            assertEquals("5", cmd("sdkcmd_login", "{}").getString("code"));
        }
        for (String[] user : new String[][]{USERS[0], USERS[2], USERS[1]}) {
            setUp();
            use(user);
            // For all three plug-ins, a path the login server does not serve makes login answer 5
            // with the server's error text.
            dev("oauthLoginServer", StandInServer.BASE + "/login/refused");
            Harness.start();
            assertReply("5", "unknown path /login/refused", cmd("sdkcmd_login", "{}"));
        }
        // The Facebook plug-in from the last round is still active; with no token and its next
        // login canceled it answers 6, and the sleep keeps this reply clear of the one-second gap.
        LoginManager.cancelNext = true;
        AccessToken.setCurrentAccessToken(null);
        Thread.sleep(1100);
        assertReply("6", "login cancel", cmd("sdkcmd_login", "{}"));
    }

    @Test
    public void debugUserPlatformCommands() throws Exception {
        use(USERS[2]);
        Harness.start();
        // Before login the query gets no reply, only a toast.
        assertNull(cmd("sdkcmd_anti_addiction_query", ""));
        assertEquals("您还未登录，请先登录！", ShadowToast.getTextOfLatestToast());
        cmd("sdkcmd_login", "{}");
        assertReply("36", "", cmd("sdkcmd_anti_addiction_query", ""));
        assertReply("22", "", cmd("sdkcmd_bind_account", "{}"));
        cmd("sdkcmd_show_tool_bar", "1");
        assertEquals("调用RSDK显示浮窗接口", ShadowToast.getTextOfLatestToast());
        cmd("sdkcmd_hide_tool_bar", "");
        assertEquals("调用RSDK隐藏浮窗接口", ShadowToast.getTextOfLatestToast());
        assertReply("1003", "1", custom("999999", "checkServerState", "999999"));
        assertReply("7", "登出成功", custom("999999", "logout", null));
        cmd("sdkcmd_anti_addiction_query", "");
        cmd("sdkcmd_login", "{}");
        assertReply("15", "ACCOUNTSWITCH_SUCCESS", cmd("sdkcmd_account_switch", ""));
        cmd("sdkcmd_anti_addiction_query", "");
        // Only the query made while logged in was answered; the queries after logout and after the
        // account switch got none.
        assertEquals(1, Harness.replies("sdkcmd_anti_addiction_query").size());
        cmd("sdkcmd_exit", "");
        // The exit reply 12 arrives only after the dialog's positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertReply("12", "", Harness.last("sdkcmd_exit"));
    }

    @Test
    public void debugUserCustomFunctions() throws Exception {
        use(USERS[2]);
        Harness.start();
        assertEquals("USD_US", result("999999", "customAction", null));
        assertEquals("1", result("999999", "checkBindPhone", null));
        assertEquals("abc", result("999999", "testCustomFunction1", "abc"));
        // The second element of the params array comes back as the result.
        assertEquals("done", result("999999", "customFunctionResult", "[\"999999customFunctionResult\",\"done\"]"));
    }

    @Test
    public void rgoogleAccountFunctions() throws Exception {
        Activity activity = Harness.start();
        // The guest login gives the pid from which the bound user id is built.
        String guest = new JSONObject(cmd("sdkcmd_login", "{}").getString("info")).getString("pid");
        JSONObject bound = new JSONObject(result("100001", "bindSocialAccount", "facebook"));
        // userId is the rgoogle_ prefix followed by the guest pid.
        assertEquals("rgoogle_" + guest, bound.getJSONObject("params").getString("userId"));
        assertEquals("[\"facebook\"]", bound.getJSONObject("params").getJSONArray("bind_list").toString());
        // Binding the same account twice answers code 1, and unbinding an account that is already
        // unbound answers -1.
        assertEquals("1", new JSONObject(result("100001", "bindSocialAccount", "facebook")).getString("code"));
        JSONObject unbound = new JSONObject(result("100001", "unbindSocialAccount", "facebook"));
        assertEquals("{\"bind_list\":[]}", new JSONObject(unbound.getString("params")).getString("customData"));
        assertEquals("-1", new JSONObject(result("100001", "unbindSocialAccount", "facebook")).getString("code"));

        // isNullFBToken turns false once loginFB has set a Facebook token.
        assertEquals("true", result("100001", "isNullFBToken", null));
        assertEquals("facebook", new JSONObject(switchTo("loginFB", null).getString("info")).getString("user_type"));
        assertEquals("false", result("100001", "isNullFBToken", null));
        JSONObject user = new JSONObject(switchTo("switchNewUser", null).getString("info"));
        assertEquals("rgoogle", user.getString("user_type"));
        // switchNewUser gives a new rgoogle user whose pid differs from the guest's.
        assertNotEquals(guest, user.getString("pid"));
        assertEquals("facebook", new JSONObject(switchTo("switchSocialAccount", "facebook").getString("info")).getString("user_type"));
        // google is not a supported social type, so the switch answers 5 with that reason.
        assertReply("5", "unsupported social type google", switchTo("switchSocialAccount", "google"));

        // isNewDevices answers true on the first call and false on the next.
        assertEquals("true", result("100001", "isNewDevices", null));
        assertEquals("false", result("100001", "isNewDevices", null));
        assertEquals("true", result("100001", "isRegularUser", null));

        // getDeepLinkData reads the Activity's Intent at call time: the data URI of a VIEW Intent,
        // the target_url inside an al_applink_data bundle, or an empty string when neither is
        // present.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?reward=gems")));
        assertEquals("game://open?reward=gems", new JSONObject(result("100001", "getDeepLinkData", null)).getString("params"));
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://fb.example/app?request_ids=42");
        activity.setIntent(new Intent().putExtra("al_applink_data", appLink));
        assertEquals("https://fb.example/app?request_ids=42", new JSONObject(result("100001", "getDeepLinkData", null)).getString("params"));
        activity.setIntent(new Intent());
        assertEquals("", new JSONObject(result("100001", "getDeepLinkData", null)).getString("params"));
    }

    static Map<String, String> dma(String eea, String personalization) {
        // Both ad_personalization and npa take the same value, while ad_user_data is fixed at 1.
        Map<String, String> options = new HashMap<String, String>();
        options.put("eea", eea);
        options.put("ad_user_data", "1");
        options.put("ad_personalization", personalization);
        options.put("npa", personalization);
        return options;
    }

    @Test
    public void rgoogleConsentAndReview() throws Exception {
        Harness.start();
        // Outside the EEA the plug-in shares eea 0 and personalization 0 with Adjust and sets no
        // Firebase consent, and presentAdForm leaves that unchanged.
        assertEquals(Collections.singletonList(Collections.singletonMap("google_dma", dma("0", "0"))), Adjust.thirdPartySharings);
        assertTrue(FirebaseAnalytics.consents.isEmpty());
        assertEquals("false", result("100001", "isSupportGDPR", null));
        custom("100001", "presentAdForm", null);
        assertTrue(FirebaseAnalytics.consents.isEmpty());
        custom("100001", "inAppReviews", null);
        assertTrue(ShadowLog.getLogsForTag("RSDK-UserRgoogle").stream().anyMatch(l -> l.msg.contains("启动应用内评价弹窗成功")));

        // Second run: a SIM country of de, with the ump_consent preferences cleared, yields eea 1
        // and personalization 1, four granted Firebase consent types, and one more consent set
        // after presentAdForm.
        setUp();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("de");
        RuntimeEnvironment.getApplication().getSharedPreferences("ump_consent", 0).edit().clear().commit();
        Harness.start();
        assertEquals(Collections.singletonList(Collections.singletonMap("google_dma", dma("1", "1"))), Adjust.thirdPartySharings);
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> granted = FirebaseAnalytics.consents.get(0);
        assertEquals(4, granted.size());
        assertTrue(granted.values().stream().allMatch(s -> s == FirebaseAnalytics.ConsentStatus.GRANTED));
        assertEquals("true", result("100001", "isSupportGDPR", null));
        custom("100001", "presentAdForm", null);
        assertEquals(2, FirebaseAnalytics.consents.size());
    }

    @Test
    public void facebookUserFunctions() throws Exception {
        use(USERS[1]);
        // Built by hand with a VIEW Intent so that getDeepLinkData can return its URI, since
        // Harness.start builds its Activity without one.
        Robolectric.buildActivity(UnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.example/open?campaign=7"))).setup();
        SdkUtil.initSDK();
        Harness.settle();
        assertEquals("https://fb.example/open?campaign=7", new JSONObject(result("110002", "getDeepLinkData", null)).getString("params"));
        // bind_account answers 22 even before login, pairing the Graph user id with
        // callbackHandler turned into a number.
        assertReply("22", "{\"userid\":\"" + GraphRequest.USER_ID + "\",\"callbackHandler\":7}", cmd("sdkcmd_bind_account", "{\"callbackHandler\":\"7\"}"));
        cmd("sdkcmd_login", "{}");
        assertEquals(GraphRequest.USER_ID, result("110002", "getFacebookUserID", null));
        custom("110002", "getFbUserEmail", null);
        assertReply("31", GraphRequest.USER_EMAIL, Harness.last("sdkcmd_call_custom_func"));
        // failNext makes the next Graph request fail, and the email reply then comes back empty.
        GraphRequest.failNext = true;
        custom("110002", "getFbUserEmail", null);
        assertReply("31", "", Harness.last("sdkcmd_call_custom_func"));
        assertReply("15", "accountSwitch success", cmd("sdkcmd_account_switch", ""));
        // The account switch also clears the current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());

        setUp();
        use(USERS[1]);
        // With needEmailWhenlogin set to false, getFbUserEmail answers an empty email even for a
        // token that grants email.
        dev("needEmailWhenlogin", "false");
        Harness.start();
        AccessToken.setCurrentAccessToken(new AccessToken("t", GraphRequest.USER_ID, Collections.singleton("email"), new Date(Long.MAX_VALUE)));
        custom("110002", "getFbUserEmail", null);
        assertReply("31", "", Harness.last("sdkcmd_call_custom_func"));
    }
}

/*
 * Drives the Facebook share, invite, friend and profile commands, the Facebook rewarded video
 * commands and the analytics commands through SdkUtil.visitCmd, the way Unity sends them, and
 * checks the replies that Harness records. Before each test, setUp resets Harness, presets
 * class-level fields of FacebookWrapper through Harness.set, clears the access token and the
 * Firebase and AppEventsLogger recorders, and turns off the GraphRequest failure and paging
 * switches. Each test then calls Harness.start before sending commands. Replies that come later
 * are read only after Harness.settle, which run bundles with the send and the lookup.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The Facebook social jobs and the analytics events, driven as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class SocialAnalyticsTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // The callback fields are preset to values no command in these tests sends, so a reply
        // carrying -9 or this string would be a leftover rather than the command's own handler.
        Harness.set(FacebookWrapper.class, "callbackHandler", -9);
        Harness.set(FacebookWrapper.class, "callbackHandlerStr", "share success");
        Harness.set(FacebookWrapper.class, "rewardedVideoAds", new ArrayList<Object>());
        // These are process-wide switches and recorders on the library classes, so each is reset
        // here; otherwise one test's token, forced failure, next page or logged events would leak
        // into the next test.
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.failNext = false;
        GraphRequest.nextPage = null;
        FirebaseAnalytics.events.clear();
        AppEventsLogger.logged.clear();
    }

    /**
     * Sends a command, waits for its async work through Harness.settle, then returns the latest
     * reply recorded under that same command name, or null when none came, as the RESULT_OK case
     * below asserts.
     */
    private static JSONObject run(String cmd, String info) throws Exception {
        SdkUtil.visitCmd(cmd, info);
        Harness.settle();
        return Harness.last(cmd);
    }

    @Test
    public void shareThroughTheDialogAnswers23WithTheCallbackHandler() throws Exception {
        Harness.start();
        // The dialog path answers code 23 for both share commands, and the callbackHandler comes
        // back with its JSON type kept: the string h1 here and the number 7 below.
        JSONObject reply = run("sdkcmd_rg_share", "{\"data\":{\"callbackHandler\":\"h1\",\"link\":\"http://a.b\"}}");
        assertEquals("23", reply.getString("code"));
        assertEquals("h1", new JSONObject(reply.getString("info")).getString("callbackHandler"));
        reply = run("sdkcmd_share", "{\"data\":{\"callbackHandler\":7,\"useMessenger\":\"0\"}}");
        assertEquals(7, new JSONObject(reply.getString("info")).getInt("callbackHandler"));
        // Here data is a JSON string rather than an object, and the share answers code 1.
        assertEquals("1", run("sdkcmd_rg_share", "{\"data\":\"not json\"}").getString("code"));
    }

    @Test
    public void messengerAndSystemChoosersAnswer23OnlyWhenCancelled() throws Exception {
        UnityPlayerActivity activity = Harness.start();
        // useMessenger "1" starts a chooser, not the dialog, and the chooser wraps an intent aimed
        // at the Messenger package.
        run("sdkcmd_share", "{\"data\":{\"callbackHandler\":5,\"useMessenger\":\"1\",\"link\":\"http://a.b\"}}");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.orca", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // A cancelled result is what makes the share answer, with success 1 and the handler taken
        // from the command.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        Harness.settle();
        assertEquals("{\"success\":1,\"callbackHandler\":5}", Harness.last("sdkcmd_share").getString("info"));
        // useMessenger "2" opens the system chooser. The description holds a literal backslash-u
        // escape that must come out as the character A, followed by the link, giving "Hi A l".
        run("sdkcmd_rg_share", "{\"data\":{\"useMessenger\":\"2\",\"description\":\"Hi \\\\u0041 \",\"link\":\"l\"}}");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Hi A l", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // For this chooser, RESULT_OK must leave no rg_share reply at all.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Harness.settle();
        assertNull(Harness.last("sdkcmd_rg_share"));
    }

    @Test
    public void inviteFriendsAndMyInfoAnswerAfterTheFacebookLogin() throws Exception {
        Harness.start();
        // Invite answers with the uid list of the logged-in user's friends. The test also expects
        // a log line reading exactly PLAY WITH ME under the RSDK-FacebookWrapper tag.
        JSONObject data = new JSONObject(run("sdkcmd_invite", "{}").getString("info")).getJSONObject("data");
        assertEquals("[\"10000000002\",\"10000000003\"]", data.getJSONArray("uid").toString());
        assertTrue(ShadowLog.getLogsForTag("RSDK-FacebookWrapper").stream().anyMatch(l -> "PLAY WITH ME".equals(l.msg)));
        // failNext makes the next Graph call fail, so get_my_info answers an empty object. The
        // friends and profile calls after it succeed, which shows the switch covers a single
        // request.
        GraphRequest.failNext = true;
        assertEquals("{}", run("sdkcmd_get_my_info", "{}").getString("info"));
        // The reply must keep the p.png picture and carry the quoted defaultIcon value, and must
        // not contain p.gif.
        JSONObject reply = run("sdkcmd_get_friends_info", "{\"fields\":\"id,name,picture\",\"defaultIcon\":\"d.png\"}");
        assertEquals("26", reply.getString("code"));
        String friends = reply.getString("info");
        assertTrue(friends, friends.contains("p.png") && friends.contains("\"d.png\"") && !friends.contains("p.gif"));
        // When fields are given, get_my_info answers code 29 with the profile's name.
        reply = run("sdkcmd_get_my_info", "{\"fields\":\"id,name,picture\"}");
        assertEquals("29", reply.getString("code"));
        assertEquals("Stand-in User", new JSONObject(reply.getString("info")).getString("name"));
    }

    @Test
    public void friendsReadSoFarAnswerWhenTheNextPageFails() throws Exception {
        Harness.start();
        // Nothing serves this next-page address, so the second page fails, yet the friends read
        // from the first page must still be answered.
        GraphRequest.nextPage = StandInServer.BASE + "/friends/next"; // not served
        assertTrue(run("sdkcmd_get_friends_info", "{}").getString("info").contains("Friend Two"));
        // This address does answer, but with a body that is not a friends page.
        GraphRequest.nextPage = StandInServer.BASE + "/report"; // served, but not a friends page
        // Waits a second before the second request. The test then expects exactly one reply for
        // each of the two requests.
        Thread.sleep(1000);
        run("sdkcmd_get_friends_info", "{}");
        assertEquals(2, Harness.replies("sdkcmd_get_friends_info").size());
    }

    @Test
    public void activityResultsPassWhenFacebookFailsToInit() throws Exception {
        // Facebook init is made to fail and callbackManager is cleared, so the activity-result
        // path runs with no callback manager. The test passes if receiveResult throws nothing.
        FacebookSdk.failInit = true;
        Harness.set(FacebookWrapper.class, "callbackManager", null); // as in a new process
        UnityPlayerActivity activity = Harness.start();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW), 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void facebookRewardVideoLoadsShowsOnceAndReportsErrors() throws Exception {
        Harness.start();
        // Init with a user and a placement answers that ads are not capped.
        JSONObject reply = run("sdkcmd_facebook_reward_ad_init", "{\"gameUserId\":\"u1\",\"placementName\":\"p1\"}");
        assertEquals("{\"is_ad_capped\":\"false\"}", reply.getString("info"));
        // Show answers code 0 and joins the Facebook placement id, the placementName from init and
        // the customData from show. This means init has to come before show.
        reply = run("sdkcmd_facebook_reward_ad_show", "{\"customData\":\"c1\"}");
        assertEquals("0", reply.getString("code"));
        JSONObject shown = new JSONObject(reply.getString("info"));
        assertEquals("local_fb_reward_placement p1 c1", shown.getString("facebookPlacementId") + " "
                + shown.getString("placementName") + " " + shown.getString("customData"));
        // An empty info to init and a show without customData both answer -1 here.
        assertEquals("-1", run("sdkcmd_facebook_reward_ad_init", "").getString("code"));
        assertEquals("-1", run("sdkcmd_facebook_reward_ad_show", "{}").getString("code"));
    }

    /**
     * Collects the Firebase event names in the order they were recorded, so the assert compares
     * order as well as names.
     */
    private static List<String> firebaseNames() {
        List<String> names = new ArrayList<String>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.events) {
            names.add(e.first);
        }
        return names;
    }

    @Test
    public void analyticsEventsReachFirebaseAndFacebook() throws Exception {
        Harness.start();
        String user = "\"game_user_id\":\"u1\",\"server_id\":\"s1\"";
        // No settle is done after these sends, and the recorders are read right away, so these
        // events are expected to be recorded before visitCmd returns.
        SdkUtil.visitCmd("sdkcmd_regist_analytics", "{" + user + ",\"registration_method\":\"email\"}");
        SdkUtil.visitCmd("sdkcmd_login_analytics", "{" + user + "}");
        SdkUtil.visitCmd("sdkcmd_update_analytics", "{" + user + "}");
        SdkUtil.visitCmd("sdkcmd_pay_analytics", "{" + user + ",\"price\":\"4.99\",\"currency\":\"USD\",\"content_id\":\"gem\"}");
        SdkUtil.visitCmd("sdkcmd_tutorial_analytics", "{" + user + "}");
        SdkUtil.visitCmd("sdkcmd_custom_analytics", "{\"custom_event_name\":\"buy\",\"other\":\"5\"}");
        SdkUtil.visitCmd("sdkcmd_custom_analytics", "{\"custom_event_name\":\"unmapped\",\"other\":\"5\"}");
        // The price is read from index 4, so the purchase is the fifth event and the three
        // commands before pay log four events between them. The custom name buy appears as
        // iap_buy.
        assertEquals("[game_sign_up, login, predict_churn, level_up, game_purchase, tutorial_complete, iap_buy]",
                firebaseNames().toString());
        assertEquals(4.99, FirebaseAnalytics.events.get(4).second.getDouble("price"), 0);
        assertEquals("5", FirebaseAnalytics.events.get(6).second.getString("iap_buy"));
        List<String> facebook = new ArrayList<String>();
        // Only registration, purchase and tutorial reach AppEventsLogger. Only the purchase
        // carries _valueToSum (4.99), so the suffix is added just when that key exists.
        for (Bundle b : AppEventsLogger.logged) {
            facebook.add(b.getString("_eventName") + (b.containsKey("_valueToSum") ? " " + b.getDouble("_valueToSum") : ""));
        }
        assertEquals("[fb_mobile_complete_registration, fb_mobile_purchase 4.99, fb_mobile_tutorial_completion]", facebook.toString());
    }

    @Test
    public void customNamesStayRawWhenTheMapSwitchIsOff() throws Exception {
        // sConfig is loaded from the InitializeCfg/app.json asset and edited before Harness.start,
        // so start sees the changed switch.
        Wrapper.sConfig = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets()
                .open("InitializeCfg/app.json").readAllBytes(), "UTF-8"));
        Wrapper.sConfig.getJSONObject("developerInfo").put("firebaseCustomerEventNameMapSwith", "false");
        Harness.start();
        // With the map switch set to "false", buy is logged under its own name, and its value sits
        // under that name.
        SdkUtil.visitCmd("sdkcmd_custom_analytics", "{\"custom_event_name\":\"buy\",\"other\":\"5\"}");
        assertEquals("[buy]", firebaseNames().toString());
        assertEquals("5", FirebaseAnalytics.events.get(0).second.getString("buy"));
    }
}

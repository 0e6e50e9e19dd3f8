/*
 * Robolectric tests of the ad plug-in as the game reaches it through SdkUtil commands: rewarded
 * ads with their capped query, revenue reporting and load retries, interstitials, the bottom
 * banner, and the consent overlay shown in the EEA. Each test starts from Harness.reset and from
 * cleared static records on MaxRewardedAd, Adjust and FirebaseAnalytics. It then checks the code
 * and JSON info of the replies Harness recorded per command.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peltetra.framework.applovin.R;
import com.unity3d.player.SdkUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String SHOW = "sdkcmd_show_ad", CAPPED = "sdk_cmd_is_ad_capped";

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // The MaxRewardedAd flags are static, so each test resets them to loads that succeed and
        // ads watched to the end.
        MaxRewardedAd.failLoads = false;
        MaxRewardedAd.closeEarly = false;
        Adjust.adRevenues.clear();
        FirebaseAnalytics.events.clear();
    }

    /**
     * Returns only the latest reply recorded for cmd after Harness.settle, so earlier replies of
     * the same command are not checked here.
     */
    private static JSONObject run(String cmd, String info) throws Exception {
        SdkUtil.visitCmd(cmd, info);
        Harness.settle();
        return Harness.last(cmd);
    }

    /**
     * The reply's info is itself a JSON string and is parsed a second time.
     */
    private static JSONObject info(JSONObject reply) throws Exception {
        return new JSONObject(reply.getString("info"));
    }

    @Test
    public void rewardedAnswersCappedThenShowsWithTheRewardAndPaysRevenue() throws Exception {
        Harness.start();
        String show = "{\"gameUserId\":\"u1\",\"customData\":\"c1\"}";
        // Straight after start no rewarded ad is ready, so show fails with errorCode -999; the
        // capped query then answers false and the same request succeeds.
        JSONObject none = run(SHOW, show);
        assertEquals("-1", none.getString("code"));
        assertEquals(-999, info(none).getInt("errorCode"));

        assertEquals("false", info(run(CAPPED, "")).getString("is_ad_capped"));
        JSONObject shown = run(SHOW, show);
        assertEquals("0", shown.getString("code"));
        assertTrue(info(shown).getString("creativeId").startsWith("creative-"));
        // customData comes back as sent, and each impression pays 0.01 to both Adjust and the
        // Firebase ad_impression event.
        assertEquals("c1", info(shown).getString("customData"));
        Map<String, Object> revenue = Adjust.adRevenues.get(0);
        assertEquals(0.01, revenue.get("revenue"));
        assertEquals("local_reward_unit", revenue.get("unit"));
        Pair<String, Bundle> event = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals("ad_impression", event.first);
        assertEquals(0.01, event.second.getDouble("value"), 0);

        // The closed ad is replaced by a new load; info that is not JSON reads as empty.
        MaxRewardedAd.closeEarly = true;
        Thread.sleep(1000);
        // A rewarded ad closed early answers -1 with errorMessage "adRewarded is false".
        JSONObject closed = run(SHOW, "not json");
        assertEquals("-1", closed.getString("code"));
        assertEquals("adRewarded is false", info(closed).getString("errorMessage"));
    }

    /**
     * Counts ApplovinWrapper log lines containing onAdLoadFailed, so changing that log text breaks
     * the retry test.
     */
    private static int loadFailures() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApplovinWrapper")) {
            n += item.msg.contains("onAdLoadFailed") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void rewardedLoadFailureRetriesAfterDoublingDelaysUpTo64Seconds() throws Exception {
        Harness.start();
        MaxRewardedAd.failLoads = true;
        run(CAPPED, "");
        assertEquals(1, loadFailures());
        // Each wait doubles from 2 s and stops at 64 s: idling 1 ms short of it, e.g. 1999 ms for
        // 2 s, adds no failure, and the next millisecond adds one.
        for (int seconds : new int[]{2, 4, 8, 16, 32, 64, 64}) {
            int before = loadFailures();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L - 1));
            assertEquals(before, loadFailures());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(before + 1, loadFailures());
        }
        // Once loads succeed again, the next retry within 64 s leaves the capped reply at false.
        MaxRewardedAd.failLoads = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertEquals("false", info(Harness.last(CAPPED)).getString("is_ad_capped"));
    }

    @Test
    public void interstitialIsNotReadyThenLoadsShowsAndHides() throws Exception {
        Harness.start();
        JSONObject none = run("sdkcmd_show_interstitial_ad", "");
        assertEquals("-1", none.getString("code"));
        assertEquals(-999, info(none).getInt("errorCode"));
        // Unlike the rewarded query, this reply's info is the bare string "false", and a
        // successful show answers an empty info.
        JSONObject capped = run("sdkcmd_is_interstitial_ad_capped", "");
        assertEquals("0", capped.getString("code"));
        assertEquals("false", capped.getString("info"));
        JSONObject hidden = run("sdkcmd_show_interstitial_ad", "");
        assertEquals("0", hidden.getString("code"));
        assertEquals("", hidden.getString("info"));
    }

    /**
     * Counts only direct children of the content view that carry the adView id.
     */
    private static int banners(ViewGroup content) {
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            n += content.getChildAt(i).getId() == R.id.adView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bannerShowsOnceAtTheBottomAndCloses() throws Exception {
        Activity activity = Harness.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNull(activity.findViewById(R.id.privacy_accept)); // consent does not apply outside the EEA
        assertEquals("0", run("sdkcmd_show_banner_ad", "").getString("code"));
        View banner = activity.findViewById(R.id.adView);
        // The banner sits directly in the content view, pinned to the bottom, with the MaxAdView
        // as its first child.
        assertSame(content, banner.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(((ViewGroup) banner).getChildAt(0) instanceof MaxAdView);
        Thread.sleep(1000);
        run("sdkcmd_show_banner_ad", "");
        // A second show still answers, but no second banner is added.
        assertEquals(2, Harness.replies("sdkcmd_show_banner_ad").size());
        assertEquals(1, banners(content));

        // closeBannerAd goes through the custom-function command with pluginId 800001 and no
        // pluginType or params, so the ad plug-in is found by id and method.
        run("sdkcmd_call_custom_func", "{\"functionName\":\"closeBannerAd\",\"pluginId\":\"800001\"}");
        assertEquals(0, banners(content));
    }

    @Test
    public void privacyOverlayOpensItsPagesAndAcceptStoresConsentOncePerInstall() throws Exception {
        Locale saved = Locale.getDefault();
        // A German default locale puts the user in the EEA, so start shows the consent overlay;
        // the finally block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity activity = Harness.start();
            ViewGroup content = activity.findViewById(android.R.id.content);
            int[] links = {R.id.privacy_policy, R.id.privacy_term};
            String[] pages = {"policy.html", "terms.html"};
            for (int i = 0; i < links.length; i++) {
                activity.findViewById(links[i]).performClick();
                // Each link adds its page as the last child of content, loading a file from the
                // privacy assets; back removes it again.
                View page = content.getChildAt(content.getChildCount() - 1);
                WebView web = page.findViewById(R.id.webview_privacy);
                assertEquals("file:///android_asset/privacy/" + pages[i], shadowOf(web).getLastLoadedUrl());
                page.findViewById(R.id.back_btn).performClick();
                assertNull(activity.findViewById(R.id.webview_privacy));
            }
            // Accepting removes the overlay, stores privacy_dialog_shown in the package-named
            // preferences and passes consent to AppLovin.
            activity.findViewById(R.id.privacy_accept).performClick();
            assertNull(activity.findViewById(R.id.privacy_accept));
            assertTrue(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("privacy_dialog_shown", false));
            assertEquals("has user consent true", ShadowLog.getLogsForTag("AppLovinPrivacySettings").get(0).msg);

            // The stored flag survives Harness.reset, so a second start shows no overlay even in
            // the EEA.
            Harness.reset();
            assertNull(Harness.start().findViewById(R.id.privacy_accept));
        } finally {
            Locale.setDefault(saved);
        }
    }
}

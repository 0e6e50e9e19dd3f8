/*
 * Drives the in-app payment commands the way Unity sends them and checks three things: the replies
 * Unity receives, the orders StandInServer recorded and the flows BillingClient recorded. setUp
 * clears every shared static (harness singletons, the Google billing client and cached
 * subscription details, pay state, recorded flows, owned purchases and orders) before starting the
 * SDK. It then drops the init replies so each test sees only its own. pay, products and said wrap
 * visitCmd plus Harness.settle, so a reply is read only after the main looper and HTTP replies
 * have gone quiet.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.peltetra.framework.controller.ControlTime;
import com.peltetra.framework.java.RSDKIAP;
import com.unity3d.player.SdkUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /** sdkcmd_pay info without its closing brace, so a test can add Other. */
    private static final String GEMS = "{\"Product_Id\":\"gem_pack_large\",\"Product_Name\":\"Gems\",\"Product_Price\":\"4.99\","
            + "\"Product_Count\":\"2\",\"Role_Id\":\"r1\",\"Role_Name\":\"Hero\",\"Server_Id\":\"s1\",\"Pid\":\"p1\"";
    /**
     * Kept so a test can cut the network through its ConnectivityManager and read the Intent the
     * third-party pay starts from it.
     */
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // These statics outlive a test in the same sandbox; nulling them makes each test set up
        // billing afresh.
        IAPOnlineGoogle.mBillingClient = null;
        IAPOnlineGoogle.mSubsProductDetailsList = null;
        RSDKIAP.getInstance().resetPayState();
        BillingClient.launchedFlows.clear();
        BillingClient.ownedPurchases.clear();
        StandInServer.orders.clear();
        activity = Harness.start();
        // The init replies are dropped here so Harness.last and replies(...).get(index) count only
        // the commands of this test.
        UnityPlayer.messages.clear();
    }

    /** Pays as Unity does (past the one-second tap guard); the last pay reply as "code info". */
    private static String pay(String info) throws Exception {
        // Nulling the ControlTime singleton lifts the one-second tap guard, so several pay calls
        // in one test go through without waiting.
        Harness.set(ControlTime.class, "mControlTime", null);
        SdkUtil.visitCmd("sdkcmd_pay", info);
        Harness.settle();
        // Harness.last gives null when no pay reply came, and said turns that into the empty
        // string, as in the third-party pay.
        return said(Harness.last("sdkcmd_pay"));
    }

    private static String said(JSONObject reply) throws Exception {
        return reply == null ? "" : reply.getString("code") + " " + reply.getString("info");
    }

    private static JSONArray products(String function, String ids) throws Exception {
        // Addresses plug-in 600001, which answers the product queries; the reply's info is a JSON
        // string whose result is another JSON string, hence the two parses.
        SdkUtil.visitCmd("sdkcmd_call_custom_func", new JSONObject().put("functionName", function).put("params", ids).put("pluginId", "600001").toString());
        Harness.settle();
        JSONObject info = new JSONObject(Harness.last("sdkcmd_call_custom_func").getString("info"));
        assertEquals(function, info.getString("functionName"));
        return new JSONArray(info.getString("result"));
    }

    @Test
    public void productListGivesTheCataloguePricesAndLeavesOutUnknownIds() throws Exception {
        // no_such_pack is unknown to the catalogue, so two of the three ids come back, in the
        // order they were asked for.
        JSONArray list = products("reqProducts", "[\"gem_pack_small\",\"gem_pack_large\",\"no_such_pack\"]");
        assertEquals(2, list.length());
        assertEquals("gem_pack_small $0.99", list.getJSONObject(0).getString("productId") + " " + list.getJSONObject(0).getString("price"));
        assertEquals("gem_pack_large $4.99", list.getJSONObject(1).getString("productId") + " " + list.getJSONObject(1).getString("price"));
    }

    @Test
    public void payOrdersTheExchangedPriceFailsUnpaidAndAPaidPurchaseIsVerifiedDeletedAndConsumed() throws Exception {
        // No purchase is reported after the flow launches, so the pay ends with the user-canceled
        // code 1, yet the order sent to the server already carries 64.87 rather than the 4.99
        // Product_Price.
        assertEquals("1 {\"code\":1,\"msg\":{\"reason\":\"user canceled\"}}", pay(GEMS + "}"));
        assertEquals("64.87", StandInServer.orders.get(0).get("price"));
        String[] flow = BillingClient.launchedFlows.get(0);
        assertEquals("gem_pack_large", flow[0]);
        // flow[1] is the game order id the server issued, and it is what links the later purchase
        // back to this order.
        assertTrue(flow[1].startsWith("SO"));

        Purchase paid = new Purchase(new JSONObject().put("productId", "gem_pack_large").put("purchaseToken", "t1")
                .put("obfuscatedAccountId", flow[1]).toString(), "sig");
        BillingClient.ownedPurchases.add(paid);
        // Delivers the purchase through the Play Billing listener with response code 0 (OK).
        GoogleWrapper.getInstance().getPurchasesUpdatedListener().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(paid));
        Harness.settle();
        assertEquals("0 {\"code\":100,\"msg\":{\"game_order_id\":\"" + flow[1] + "\"}}", said(Harness.last("sdkcmd_pay")));
        // Success removes the pending record from shared preferences and consumes the purchase, so
        // nothing stays owned.
        assertEquals("{}", GoogleWrapper.getPurchaseInfoFormSharedPerfences().toString());
        assertTrue(BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void payRefusalsAnswerTheirCodes() throws Exception {
        // Without Role_Name the required-field check answers 4.
        assertEquals("4 something is null", pay(GEMS.replace("\"Role_Name\":\"Hero\",", "") + "}"));
        // An empty Product_Id is answered 1 status error, not 4.
        assertEquals("1 status error", pay(GEMS.replace("gem_pack_large", "") + "}"));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("3 Network not available!", pay(GEMS + "}"));
        // With no GoogleWrapper instance the pay fails with init fail, and none of the four
        // refusals launched a billing flow.
        GoogleWrapper.mInstance = null;
        assertEquals("1 init fail", pay(GEMS + "}"));
        assertTrue(BillingClient.launchedFlows.isEmpty());
    }

    @Test
    public void thirdPartyPayOpensTheOrderPageWhoseAppLinkClosesIt() throws Exception {
        // isThird in Other makes the pay start an activity carrying a payUrl instead of replying,
        // hence the empty string.
        assertEquals("", pay(GEMS + ",\"Other\":\"{\\\"isThird\\\":true}\"}"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = intent.getStringExtra("payUrl");
        assertTrue(url.startsWith(StandInServer.BASE + "/thirdpay?orderId=SO"));
        // Built from the same Intent so the page loads its payUrl extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = page.findViewById(page.getResources().getIdentifier("webView1", "id", page.getPackageName()));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The href in the page's HTML is fed to the WebViewClient as a navigation, and that app
        // link must finish the activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void subscriptionStartsWithTheFirstOfferAndTheServerRoleAndAppUserIds() throws Exception {
        JSONObject vip = products("reqProductSubs", "[\"vip_monthly\"]").getJSONObject(0);
        // P1M is the ISO 8601 period for one month.
        assertEquals("$2.99 P1M", vip.getString("price") + " " + vip.getString("subscriptionPeriod"));
        pay("{\"Product_Id\":\"vip_monthly\",\"Role_Id\":\"r1\",\"Server_Id\":\"s1\",\"Pid\":\"p1\",\"Other\":\"{\\\"isSubPay\\\":true}\"}");
        // The flow records the product, then Server_Id and Role_Id joined by an underscore, then
        // 1001 joined to Pid, then the product's first offer token.
        assertEquals("[vip_monthly, s1_r1, 1001_p1, vip_monthly-offer]", Arrays.toString(BillingClient.launchedFlows.get(0)));
    }

    @Test
    public void anUnfinishedPurchaseIsSentAgainAndTheDialogStopsOrGoesOn() throws Exception {
        // A purchase whose verification never finished; the server does not know its order, so it stays.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putString("RSDKPurchaseInfo",
                "{\"SO1\":{\"currency\":\"USD\",\"sign\":\"s\",\"pay_data\":\"{}\",\"price\":\"6.43\",\"product_id\":\"gem_pack_small\",\"token\":\"t\"}}").commit();
        // Two rounds are run, the negative button first and then the positive one.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            int before = Harness.replies("sdkcmd_pay").size();
            pay(GEMS + "}");
            // Each pay first resends SO1; the server does not know that order, so the first new
            // pay reply of the round is code 102.
            assertEquals("1 {\"code\":102,\"msg\":{\"reason\":\"server status not ok\"}}", said(Harness.replies("sdkcmd_pay").get(before)));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            Harness.settle();
        }
        // The negative button stops the new pay with code 2, so only the positive round launches a
        // flow, which ends canceled because no purchase arrives.
        assertEquals("2 User cancel because last purchase was fail", said(Harness.replies("sdkcmd_pay").get(1)));
        assertEquals(1, BillingClient.launchedFlows.size());
        assertEquals("1 {\"code\":1,\"msg\":{\"reason\":\"user canceled\"}}", said(Harness.last("sdkcmd_pay")));
        // handleReissue resends the record on its own, meets the unknown order again and leaves
        // SO1 stored.
        SdkUtil.visitCmd("sdkcmd_call_custom_func", "{\"functionName\":\"handleReissue\",\"pluginId\":\"600001\"}");
        Harness.settle();
        assertEquals("1 {\"code\":102,\"msg\":{\"reason\":\"server status not ok\"}}", said(Harness.last("sdkcmd_pay")));
        assertTrue(GoogleWrapper.getPurchaseInfoFormSharedPerfences().has("SO1"));
    }
}

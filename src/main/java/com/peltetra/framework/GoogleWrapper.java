/*
 * Drives Google Play billing through a lazily created singleton. initSDK connects the
 * BillingClient, and purchasesUpdatedListener receives finished purchases. Each one is recorded in
 * SharedPreferences as a JSON object keyed by order id, then handed to IAPOnlineGoogle for the pay
 * server. When the server accepts, deletePurchaseInfoFromSharePerfences drops the record and
 * consumes the purchase, while reissue and cleanUnconsumedProduct replay or consume what is left.
 * Every store access needs the context set by initSDK; before that, reads return null and nothing
 * is stored.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.peltetra.framework.java.RSDKUser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing for IAPOnlineGoogle. A bought purchase is kept in SharedPreferences under its
 * server order id (the flow's obfuscatedAccountId) until the pay server accepts it; only then is it
 * consumed.
 */
public class GoogleWrapper {
    /**
     * A single key holds all stored purchases as one JSON string, so each save or delete rewrites
     * the whole object.
     */
    private static final String PURCHASE_INFO_KEY = "RSDKPurchaseInfo";
    private static final String SDK_VERSION = "5.0";
    private static final String PLUGIN_VERSION = "5.0_1.0";
    /**
     * Static and public so other code reads them without the instance. They hold "1" and "" until
     * initSDK sets them.
     */
    public static String mRMB_Exchange = "1";
    public static String mReportAddress = "";

    static GoogleWrapper mInstance;
    private Context mContext;
    private BillingClient mBillingClient;
    private boolean isInited = false;
    private boolean mReissueDialogShow = false;
    private String mPayerMaxOrder = "";
    /**
     * Copied into the record when a purchase is saved, so a later setCurrency leaves stored
     * records unchanged.
     */
    private String mCurrency = "";

    public static GoogleWrapper getInstance() {
        if (mInstance == null) {
            synchronized (GoogleWrapper.class) {
                if (mInstance == null) {
                    mInstance = new GoogleWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Bought purchases are stored and sent to the pay server. A cancel or any other error ends the
     * payment with code 1, the billing response code being the inner code.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            IAPOnlineGoogle.LogD("onPurchasesUpdated code: " + code);
            if (code == BillingClient.BillingResponseCode.OK) {
                // OK with a null list carries nothing to store and ends with no pay result sent.
                if (purchases == null) {
                    return;
                }
                for (Purchase purchase : purchases) {
                    // Purchases that are not yet PURCHASED, such as pending ones, are neither
                    // stored nor sent here.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    String orderId = getOrderId(purchase);
                    if (TextUtils.isEmpty(orderId)) {
                        // Without an order id on the purchase, the order IAPOnlineGoogle currently
                        // holds is used instead.
                        orderId = IAPOnlineGoogle.mOrderId;
                    }
                    // The record is saved before it is sent, so a failed send still leaves it for
                    // reissue. A null return, from a missing context or a JSON error, skips the
                    // send.
                    JSONObject info = savePurchaseInfo(orderId, purchase);
                    if (info != null) {
                        sendPurchaseInfo(orderId, info);
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                IAPOnlineGoogle.payFaileResult(code, "user canceled");
            } else {
                IAPOnlineGoogle.payFaileResult(code, "billing error");
            }
        }
    };

    /**
     * Reads the developer info, then connects the billing client. The callback hears the result of
     * the connection; a second call after success does nothing.
     */
    public boolean initSDK(Context context, String className, Hashtable<String, String> cpInfo, InterfaceIAP adapter, final ILoginCallback listener) {
        // Only a successful connection sets isInited, so after a failed setup a later call reads
        // the developer info again and retries.
        if (isInited) {
            return true;
        }
        mContext = context;
        // rmb_exchange keeps its previous value (initially "1") when the key is missing or empty,
        // while the other fields reset to "".
        if (!TextUtils.isEmpty(cpInfo.get("rmb_exchange"))) {
            mRMB_Exchange = cpInfo.get("rmb_exchange");
        }
        mReportAddress = cpInfo.get("report_address") == null ? "" : cpInfo.get("report_address");
        mPayerMaxOrder = cpInfo.get("payermax_order_url") == null ? "" : cpInfo.get("payermax_order_url");
        // Only the exact string "true" turns the reissue dialog on.
        mReissueDialogShow = "true".equals(cpInfo.get("reissue_dialog_show"));
        // The client is built once and reused on retries, keeping the same purchase listener.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set in the asynchronous setup callback, so initSDK's true return says
                    // nothing about whether billing connected.
                    isInited = true;
                    listener.onSuccessed(0, "init success");
                } else {
                    listener.onFailed(billingResult.getResponseCode(), "billing setup failed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; isInited stays true and nothing here
                // reconnects.
                IAPOnlineGoogle.LogE("onBillingServiceDisconnected", null);
            }
        });
        return true;
    }

    public String getPluginId() {
        return "600001";
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginName() {
        return PluginWrapper.getSuportPluginname("IAPOnlineGoogle");
    }

    /**
     * The logged-in user's id, used for the order when the game gives no Pid.
     */
    public String getUserID() {
        return RSDKUser.getInstance().getUserID();
    }

    public boolean isInited() {
        return isInited;
    }

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    public PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public boolean getReissueDialogShow() {
        return mReissueDialogShow;
    }

    public String getPayerMaxOrder() {
        return mPayerMaxOrder;
    }

    public void setCurrency(String code) {
        mCurrency = code;
    }

    public boolean networkReachable(Context context) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // False when there is no active network or when the lookup throws.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            IAPOnlineGoogle.LogE("networkReachable error", e);
        }
        return false;
    }

    public static void handleReissue() {
        reissue();
    }

    /**
     * Sends every stored purchase to the pay server again.
     */
    public static void reissue() {
        // Null before initSDK gives a context, and then nothing is resent.
        JSONObject purchaseInfo = getPurchaseInfoFormSharedPerfences();
        if (purchaseInfo == null) {
            return;
        }
        Iterator<String> orderIds = purchaseInfo.keys();
        while (orderIds.hasNext()) {
            String orderId = orderIds.next();
            JSONObject info = purchaseInfo.optJSONObject(orderId);
            // Entries that are not JSON objects are skipped.
            if (info != null) {
                sendPurchaseInfo(orderId, info);
            }
        }
    }

    /**
     * Consumes the bought in-app purchases that have no stored record (already accepted by the
     * server); with resend, the stored ones are sent to the server again.
     */
    public void cleanUnconsumedProduct(final boolean resend) {
        // Does nothing until the client is connected and ready.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    return;
                }
                JSONObject purchaseInfo = getPurchaseInfoFormSharedPerfences();
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    String orderId = getOrderId(purchase);
                    // A purchase with no stored record under its order id counts as already
                    // accepted and is consumed. The same happens when the store can't be read or
                    // the purchase has no order id.
                    JSONObject info = (purchaseInfo == null || orderId == null) ? null : purchaseInfo.optJSONObject(orderId);
                    if (info == null) {
                        consume(purchase.getPurchaseToken());
                    } else if (resend) {
                        sendPurchaseInfo(orderId, info);
                    }
                }
            }
        });
    }

    /**
     * The stored purchases, a JSON object keyed by order id; null without a context.
     */
    public static JSONObject getPurchaseInfoFormSharedPerfences() {
        SharedPreferences sp = getSharedPreferences();
        if (sp == null) {
            return null;
        }
        try {
            // A stored string that fails to parse yields an empty object, and the next save
            // overwrites it.
            return new JSONObject(sp.getString(PURCHASE_INFO_KEY, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Drops the record of an order the server accepted and consumes its purchase.
     */
    public static void deletePurchaseInfoFromSharePerfences(String orderId) {
        JSONObject purchaseInfo = getPurchaseInfoFormSharedPerfences();
        // With no context or a null orderId, nothing changes.
        if (purchaseInfo == null || orderId == null) {
            return;
        }
        // remove returns the dropped record, so its token is still available for consuming. The
        // record is written away before the consume runs, so a consume that fails leaves no
        // record, and cleanUnconsumedProduct later consumes that purchase as recordless.
        Object info = purchaseInfo.remove(orderId);
        getSharedPreferences().edit().putString(PURCHASE_INFO_KEY, purchaseInfo.toString()).apply();
        if (info instanceof JSONObject) {
            // Without a record there is no token, so nothing is consumed.
            getInstance().consume(((JSONObject) info).optString("token"));
        }
    }

    public static Hashtable<String, String> getPaymentInfoToRSDKServer(String priceCyCode, String dataSign, String payData, String price, String orderId, String productId) {
        Hashtable<String, String> payment = new Hashtable<>();
        payment.put("currency", priceCyCode);
        payment.put("sign", dataSign);
        payment.put("pay_data", payData);
        payment.put("price", price);
        payment.put("order_id", orderId);
        payment.put("product_id", productId);
        return payment;
    }

    private static SharedPreferences getSharedPreferences() {
        Context context = getInstance().mContext;
        // Purchases live in the preferences file named after the app's package.
        return context == null ? null : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static String getOrderId(Purchase purchase) {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // Null when the purchase has no account identifiers, in which case the caller falls back
        // or treats the purchase as unrecorded.
        return ids == null ? null : ids.getObfuscatedAccountId();
    }

    /**
     * Stores {currency, sign, pay_data, price, product_id, token} under the order id and returns it.
     */
    private JSONObject savePurchaseInfo(String orderId, Purchase purchase) {
        JSONObject purchaseInfo = getPurchaseInfoFormSharedPerfences();
        if (purchaseInfo == null) {
            return null;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("currency", mCurrency);
            info.put("sign", purchase.getSignature());
            info.put("pay_data", purchase.getOriginalJson());
            // The price is IAPOnlineGoogle's amount at the moment of purchase, not a value read
            // from the purchase.
            info.put("price", IAPOnlineGoogle.mPayAmount);
            // Only the first product is kept; a purchase without products stores "".
            info.put("product_id", purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0));
            info.put("token", purchase.getPurchaseToken());
            // A record already stored under the same order id is replaced.
            purchaseInfo.put(orderId, info);
            getSharedPreferences().edit().putString(PURCHASE_INFO_KEY, purchaseInfo.toString()).apply();
            return info;
        } catch (JSONException e) {
            IAPOnlineGoogle.LogE("savePurchaseInfo error", e);
            return null;
        }
    }

    private static void sendPurchaseInfo(String orderId, JSONObject info) {
        // optString gives "" for any field missing from the record.
        IAPOnlineGoogle.sendLocalPaymentOrder(info.optString("currency"), info.optString("sign"), info.optString("pay_data"), info.optString("price"), orderId, info.optString("product_id"));
    }

    private void consume(String purchaseToken) {
        // An empty token, as from a record lacking "token", is ignored.
        if (mBillingClient == null || TextUtils.isEmpty(purchaseToken)) {
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // The result is only logged and a failed consume is not retried here;
                // cleanUnconsumedProduct meets such a purchase again on its next query.
                IAPOnlineGoogle.LogD("onConsumeResponse code: " + billingResult.getResponseCode() + " token: " + token);
            }
        });
    }
}

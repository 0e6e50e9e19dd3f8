/*
 * Sells in-app products and subscriptions for a game through the Play Billing client, supporting
 * both the product-details API and the older SKU-details API. reqProducts and reqProductSubs open
 * a billing connection and query details. The answering listener caches them in the static lists
 * and sends them to the game as JSON. payForProduct checks init, client readiness and network, may
 * warn about an unfinished stored purchase, and then asks a server for an order id in
 * getPayOrderId. It then either opens a web page or calls payInSDK, which finds the cached product
 * and launches the billing flow, or queries that product first when it is not cached. The static
 * order ids, cached lists, billing client, activity and adapter are shared by the instance, the
 * static helpers and the inner listener classes, and every outcome reaches the game through
 * payResult codes.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * google支付类，支持频道服支付和google单机支付
 */
public class IAPOnlineGoogle implements InterfaceIAP {
    private static final String LOG_TAG        = "IAPOnlineGoogle";
    public static final String  inappType      = "inapp";      //内购商品
    public static final String subsType       = "subs";       //订阅商品
    /**
     * Set by getPayOrderId to the unformatted total (unit price times count times
     * GoogleWrapper.mRMB_Exchange) as a string.
     */
    protected static String               mPayAmount   = "";
    /**
     * Cache of one-time products from the SKU-details API, replaced as a whole by each successful
     * non-empty query and searched by payInSDK.
     */
    public static       List<SkuDetails>  mSkuDetailsList;
    /**
     * Cache of subscriptions from the SKU-details API; pullSubsPay searches it when
     * PRODUCT_DETAILS is not supported.
     */
    public static       List<SkuDetails>  mSubsSkuDetailsList;           //订阅商品
    /**
     * Cache of one-time products from the product-details API; payInSDK searches it by Product_Id,
     * and a query for a single missing product replaces it with that one product.
     */
    public static       List<ProductDetails>  mProductDetailsList;
    /**
     * Cache of subscriptions from the product-details API, filled only by
     * PayProductDetailsResponseListener when its responseType is not "reqProducts".
     */
    public static       List<ProductDetails> mSubsProductDetailsList;
    /**
     * Shared billing client, normally taken from GoogleWrapper and built here only when the
     * wrapper has none.
     */
    public static       BillingClient mBillingClient;
    /**
     * Set to the most recently constructed instance and passed to IAPWrapper.onPayResult, so every
     * static result helper reports against it.
     */
    public static InterfaceIAP mAdapter;
    public static PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Pending consumption-check task on handler, rebuilt by schduleRunable; timerQueryNotConsumed
     * uses it to cancel the previous schedule.
     */
    private Runnable   runnable;
    /**
     * Counts runs of the consumption-check task; the fourth run stops the schedule.
     */
    private int        consumingNum;
    private JSONArray  jsonArray;
    /**
     * Product id chosen for the Play purchase: the EXT Platform_Product_Id if given, then replaced
     * by the server's platform_product_id when that is non-empty.
     */
    private String     googleProductId = "";
    /**
     * Keeps the last non-empty-or-empty value read from the order server response; when non-empty
     * it also replaces Product_Id in the pay parameters.
     */
    private String     platform_product_id = ""; //返回的平台商品 id
    /**
     * Redirect URL from the order server response, opened in WebViewActivity when the order is a
     * third-party one.
     */
    private String     payInThirdUrl = "";

    private Context        mContext;
    public static Activity mActivity;

    /**
     * The context must be an Activity, because it is cast and stored in the static mActivity used
     * for launching billing flows and dialogs. Construction also makes this instance the static
     * adapter and starts SDK initialisation on the main thread.
     */
    public IAPOnlineGoogle(Context context) {
        mActivity = (Activity) context;
        mContext = context;
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * Assigned only when the Other JSON parses in getPayOrderId; otherwise it keeps the value from
     * an earlier purchase, and it decides between the web page and the Play flow.
     */
    private boolean isThird = false; //是否是走渠道第三方
    /**
     * Bound to the main looper so the consumption-check task runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public static String mOrderId = "";
    public static String privateOrderId = "";
    /**
     * Incremented only when retryConnection starts a reconnect, and nothing in this class resets
     * it, so that reconnect happens at most once while the class is loaded.
     */
    private static int mRetryCount;

    /**
     * Hands out the current order id once. For example, if mOrderId is "A1", the first call
     * returns "A1" and leaves "", and a second call returns "". A null value returns "" and stays
     * null.
     */
    public static String getmOrderIdThenClear() {
        if (mOrderId == null) {
            return "";
        } else {
            String temp = mOrderId;
            mOrderId = "";
            return temp;
        }
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return GoogleWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return GoogleWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return GoogleWrapper.getInstance().getSDKVersion();
    }

    /**
     * Delegates the reissue of unfinished purchases entirely to GoogleWrapper.
     */
    public void handleReissue() {
        GoogleWrapper.handleReissue();
    }


    /**
     * Both listener kinds are passed because billingConnection only decides after connecting which
     * query API the device supports, and so which listener is used.
     */
    public void reqProducts(String productInfo) {
        Log.e(LOG_TAG, "reqProducts");
        billingConnection(productInfo, inappType, "reqProducts", new ReqProductSkuDetailsResponseListener(productInfo, "reqProducts"), new PayProductDetailsResponseListener(productInfo, "reqProducts"));
    }

    /**
     * Same as reqProducts, but the "reqProductSubs" type makes billingConnection query
     * subscriptions and makes the listeners fill the subscription caches.
     */
    public void reqProductSubs(String productInfo) {
        Log.e(LOG_TAG, "Subs Product");
        billingConnection(productInfo, subsType, "reqProductSubs", new ReqProductSkuDetailsResponseListener(productInfo, "reqProductSubs"), new PayProductDetailsResponseListener(productInfo, "reqProductSubs"));
    }

    /**
     * Parses productInfo as a JSON array of id strings and also keeps the parsed array in the
     * jsonArray field. Invalid JSON yields an empty list. A non-string element throws on the cast,
     * and the ids parsed before it are returned.
     */
    private ArrayList<String> getProductJson(String productInfo) {
        ArrayList<String> skuList = new ArrayList<>();
        // 初始化及网络状态只查询，不影响结果
        GoogleWrapper.getInstance().isInited();
        GoogleWrapper.getInstance().networkReachable(mContext);

        try {
            jsonArray = new JSONArray(productInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                skuList.add((String) jsonArray.get(i));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return skuList;
    }

    /**
     * Builds one Product entry with the given type for each id in the JSON array. Any failure,
     * such as invalid JSON or a non-string element, is printed and the entries built so far are
     * returned.
     */
    private List<QueryProductDetailsParams.Product> gameProductInfo(String productInfo, String productType) {
        LogD("gameProductInfo: ");
        // 初始化及网络状态只查询，不影响结果
        GoogleWrapper.getInstance().isInited();
        GoogleWrapper.getInstance().networkReachable(mContext);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        try {
            JSONArray gameJsonArray;
            gameJsonArray = new JSONArray(productInfo);
            for (int i = 0; i < gameJsonArray.length(); i++) {
                LogD("gameProductInfo: " + gameJsonArray.get(i).toString());
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId((String) gameJsonArray.get(i))
                        .setProductType(productType)
                        .build();
                productList.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productList;
    }


    /**
     * @param productInfo 查询商品id
     * @param productType 商品类型
     */
    private void billingConnection(String productInfo, String productType, String responseType, SkuDetailsResponseListener skuDetailsResponseListener, ProductDetailsResponseListener productDetailsResponseListener) {
        // The type is chosen by responseType, not by productType. "reqProducts" gives one-time
        // products and any other value gives subscriptions for the product-details query.
        // productType is used only for the SKU-details query. Results never return here; they
        // arrive later in the listener passed for the chosen API.
        if(!TextUtils.isEmpty(productInfo)) {
            LogD("billingConnection skuList --->" + productInfo);
        }
        LogD("billingConnection productType --->" + responseType);
        List<QueryProductDetailsParams.Product> productDetailslist = new ArrayList<>();
        ArrayList<String> skuList = new ArrayList<String>();
        if(responseType.equals("reqProducts")){
            productDetailslist = gameProductInfo(productInfo, inappType);
            skuList = getProductJson(productInfo);
        }else {
            productDetailslist = gameProductInfo(productInfo, subsType);
            skuList = getProductJson(productInfo);
        }
        // The wrapper's client and purchase listener are reused so purchases from every flow reach
        // the same listener; a new client with pending purchases enabled is built only if the
        // wrapper has none.
        mBillingClient = GoogleWrapper.getInstance().getBillingClient();
        purchasesUpdatedListener = GoogleWrapper.getInstance().getPurchasesUpdatedListener();
        if (mBillingClient == null){
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        }
        final List<QueryProductDetailsParams.Product> finalProductDetailslist = productDetailslist;
        final ArrayList<String> finalSkuList = skuList;
        // A connection is started on every call. If setup does not finish with OK, nothing is
        // queried and the listeners are never called.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult response) {
                if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(LOG_TAG, "billingClient ServiceConnected is true");
                    // The PRODUCT_DETAILS check picks the API: OK uses queryProductDetailsAsync
                    // and FEATURE_NOT_SUPPORTED uses querySkuDetailsAsync. Any other code does
                    // nothing.
                    BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                    LogD("billingConnection 设备是否支持商品查询: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                        // retryConnection passes null for the listener kind it is not retrying, so
                        // a reconnect only queries through the API that failed.
                        if (productDetailsResponseListener == null) {
                            return;
                        }
                        QueryProductDetailsParams.Builder productDetailParams = QueryProductDetailsParams.newBuilder();
                        // The builder keeps the list set here; the object sent on the next line is
                        // built again from the same builder.
                        productDetailParams.setProductList(finalProductDetailslist).build();
                        mBillingClient.queryProductDetailsAsync(productDetailParams.build(), productDetailsResponseListener);

                    }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                        // SKU-details fallback, for devices whose billing service answers
                        // FEATURE_NOT_SUPPORTED to the product-details check.
                        if (skuDetailsResponseListener == null) {
                            return;
                        }
                        SkuDetailsParams.Builder skuDetailParams = SkuDetailsParams.newBuilder();
                        skuDetailParams.setSkusList(finalSkuList).setType(productType);
                        mBillingClient.querySkuDetailsAsync(skuDetailParams.build(), skuDetailsResponseListener);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; a new connection is opened only by a later call to
                // billingConnection.
                LogE("onBillingServiceDisconnected——IAP", null);
            }
        });
    }

    /**
     * Reconnects once after a failed query. It returns at once if a retry has already happened or
     * if the client is CONNECTING or CONNECTED. For example, NETWORK_ERROR on a disconnected
     * client with mRetryCount 0 starts two queries, one-time then subscription, and sets
     * mRetryCount to 1.
     */
    private void retryConnection(String skuDetailsjson, BillingResult billingResult, SkuDetailsResponseListener skuDetailsResponseListener, ProductDetailsResponseListener productDetailsResponseListener, String type) {
        if (mRetryCount > 0){
            return;
        }
        int connectionState = mBillingClient.getConnectionState();
        int responseCode = billingResult.getResponseCode();
        if (connectionState == BillingClient.ConnectionState.CONNECTING || connectionState == BillingClient.ConnectionState.CONNECTED) {
            Log.d(LOG_TAG, "retryConnection: Current state is CONNECTING or CONNECTED, return");
            return;
        }
        switch (responseCode) {
            // These codes are treated as failures that a new connection would not change, so
            // nothing is retried.
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.w(LOG_TAG, "retryConnection: need not connect");
                return;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                // Both queries report to the same listener object, so both results are stored in
                // the cache chosen by that listener's own responseType.
                if(type.equals("skuDetails")){
                    billingConnection(skuDetailsjson, inappType, "reqProducts", skuDetailsResponseListener, null);
                    billingConnection(skuDetailsjson, subsType, "reqProductSubs", skuDetailsResponseListener, null);

                }else {
                    Log.d(LOG_TAG, "retryConnection: " + type);
                    billingConnection(skuDetailsjson, inappType, "reqProducts", null, productDetailsResponseListener);
                    billingConnection(skuDetailsjson, subsType, "reqProductSubs", null, productDetailsResponseListener);
                }
                mRetryCount++;
                Log.w(LOG_TAG, "retryConnection: need connect");
                return;
            default:
                // Codes not listed above, such as ITEM_ALREADY_OWNED or FEATURE_NOT_SUPPORTED, are
                // only logged.
                Log.wtf(LOG_TAG, "retryConnection: unexpected failure");
                return;
        }
    }

    /**
     * Converts a Date to milliseconds since the epoch, returning 0 for null.
     */
    public Long getTimestamp(Date time){
        if (time == null){
            return 0L;
        }
        return time.getTime();
    }

    /**
     * Queries one product when it is not in the cache. The id is wrapped in a one-element JSON
     * array and sent as a one-time product query. Its listeners launch the billing flow with the
     * first result, so the purchase continues without returning here.
     */
    private void getSkuDetail(String skuDetailId) {
        Log.d("LOG_TAG", "getSkuDetail invoked！");
        Log.d("LOG_TAG", skuDetailId);
        List<String> list = new ArrayList<>();
        list.add(skuDetailId);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            jsonArray.put(skuDetailId);
        }catch (Exception e){
            e.printStackTrace();
        }
        LogD("getSkuDetail: " + jsonArray);
        billingConnection(jsonArray.toString(), inappType, "reqProducts",  new PaySkuDetailsResponseListener(), new OldPayProductDetailsResponseListener());
    }

    // 请求之前去检查本地保存的补单记录是否存在,如存在弹窗提醒用户有未完成的充值.

    private void checkPayement(final Hashtable<String, String> paymentHashtable) {
        // With a non-empty stored purchase record, the order request waits for the user's answer
        // in the dialog when the wrapper asks for it, and goes ahead directly otherwise. In both
        // cases GoogleWrapper.reissue() is called straight after, so it runs before the dialog is
        // answered. With no record, the order request starts at once.
        JSONObject unfileteredPurchaseInfo = GoogleWrapper.getPurchaseInfoFormSharedPerfences();
        LogD("purchaseInfo : " + unfileteredPurchaseInfo);
        if (unfileteredPurchaseInfo != null && unfileteredPurchaseInfo.length() > 0) {   //判断json是否为空
            if (GoogleWrapper.getInstance().getReissueDialogShow()) {
                attentionPayment(paymentHashtable);
            } else {
                getPayOrderId(paymentHashtable);
            }
            GoogleWrapper.reissue();
        } else {
            getPayOrderId(paymentHashtable);
        }

    }

    /**
     * 弹窗提醒有未完成的支付
     */
    private void attentionPayment(final Hashtable<String, String> paymentHashtable) {
        // The dialog theme is looked up by resource name at runtime. The dialog cannot be
        // cancelled, so the user must choose: Yes continues to the order request and No reports
        // result 2.
        AlertDialog.Builder payAlertDialog = new AlertDialog.Builder(mActivity, mActivity.getResources().getIdentifier("plugin_google_rstyles", "style", mActivity.getPackageName()));
        payAlertDialog.setCancelable(false);
        payAlertDialog.setMessage("You haven't got the items you bought last time,still continue to purchase?");
        payAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getPayOrderId(paymentHashtable);
                    }
                }
        );
        payAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        payResult(2, "User cancel because last purchase was fail");
                    }
                }
        );
        payAlertDialog.show();
    }

    /**
     * 将本地的支付信息发送到服务器，完成补单
     *
     * @param payData google支付完成，本地返回的google支付相关的参数
     */

    public static void sendLocalPaymentOrder(String priceCyCode, String dataSign, String payData, String price, String orderId, String productId) {
        // Sends a stored Play purchase to the server so the item is delivered. On status "ok" it
        // reports success 100 with the server's orderId, deletes the stored record by that orderId
        // and reports the purchase to the game's address. A network error reports 101, any other
        // status 102, and an exception while handling the reply 103.
        LogD("sendLocalPaymentOrder invoked! payData:" + payData);
        LogD("sendLocalPaymentOrder invoked! orderId:" + orderId);
        Hashtable<String, String> paymentHashtable = GoogleWrapper.getPaymentInfoToRSDKServer(priceCyCode, dataSign, payData, price, orderId, productId);

        //向后台发送支付信息（call server to finish this payment,the product will be sent）
        IAPWrapper.sendPaymentToServer(mActivity, paymentHashtable, false, new SdkHttpListener() {
            @Override
            public void onError() {
                LogD("-------------------error---------------------");
                payFaileResult(101, "server status fail");
            }

            @Override
            public void onResponse(String result) {
                LogD("sent:" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String orderId = jsonObject.optString("orderId");
                    String status = jsonObject.optString("status");
                    if (status.equals("ok")) {
                        payOkResult(100, orderId);
                        GoogleWrapper.deletePurchaseInfoFromSharePerfences(orderId);

                        // 请求订单成功后，上报 token
                        String token = "";
                        // If payData is not JSON, the token stays "" and the report is still sent
                        // with an empty orderId.
                        try {
                            token = new JSONObject(payData).optString("obfuscatedProfileId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Hashtable<String, String> param = new Hashtable<>();
                        param.put("orderId", token);
                        param.put("status", "d");
                        reportInfoToGame(mActivity, param);
                    } else {
                        payFaileResult(102, "server status not ok");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    payFaileResult(103, e.getMessage());
                }
            }
        });
    }

    /**
     * Resets the pay state, then runs on the main thread. Checks are made in order, so an SDK that
     * is not initialised reports 1 before readiness (1) or network (3) are checked.
     */
    @Override
    public void payForProduct(final Hashtable<String, String> productInfo) {
        RSDKIAP.getInstance().resetPayState();
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!GoogleWrapper.getInstance().isInited()) {
                    payResult(1, "init fail");
                    return;
                }
                if (!GoogleWrapper.getInstance().getBillingClient().isReady()) {
                    LogD("inited failed!Google BillingClient is not ready!");
                    payResult(1, "inited failed,Google BillingClient is not ready!");
                    return;
                }
                if (!GoogleWrapper.getInstance().networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                }
                try {
                    // A missing or empty Other means a normal one-time purchase. Other with
                    // isSubPay true goes to pullSubsPay, skipping the unfinished-purchase check
                    // and the order server. Other that is not valid JSON is only printed, and no
                    // purchase or result follows.
                    String other = productInfo.get("Other");
                    if (other == null || other.equals("")) {
                        checkPayement(productInfo);
                        return;
                    }
                    // 订阅商品走订阅支付
                    if (new JSONObject(other).optBoolean("isSubPay")) {
                        pullSubsPay(productInfo);
                    } else {
                        checkPayement(productInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        // Does nothing besides logging.
        LogD("setDebugMode(" + isDebug + ") invoked! it is not used.");
    }

    /***
     * Step 1.1:初始化sdk
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        // Initialisation runs on the main thread. Its callback reports 5 on success and 6 on
        // failure, and initSDK returning false also reports 6.
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        payResult(6, msg);
                    }

                    @Override
                    public void onSuccessed(int code, String msg) {
                        payResult(5, msg);
                    }
                };

                boolean success = GoogleWrapper.getInstance().initSDK(mContext, "IAPOnlineGoogle", cpInfo, mAdapter, listener);
                if (!success) {
                    payResult(6, "initSDK false");
                }
            }
        });
    }

    /***
     * Step 2.1:获取订单号
     * @param payParam 游戏方要支付某件商品，所需要的商品信息如下
     */
    private void getPayOrderId(Hashtable<String, String> payParam) {
        // Gets a server order id and then starts payment. Product id, name, price, count, role id,
        // role name and server id must all be present, or result 4 is reported. Price and count
        // must parse as numbers, because nothing here catches NumberFormatException.
        String productId = payParam.get("Product_Id");
        String productName = payParam.get("Product_Name");
        String price = payParam.get("Product_Price");
        String count = payParam.get("Product_Count");
        String roleId = payParam.get("Role_Id");
        String roleName = payParam.get("Role_Name");
        String serverId = payParam.get("Server_Id");
        String product_type = payParam.get("Product_Type");
        String coin_num = payParam.get("Coin_Num");
        String pid = payParam.get("Pid");
        String extral_info = payParam.get("EXT");
        String currencyType = payParam.get("Currency_Type");

        if (pid == null) {
            pid = "";
        }
        //检查是不是为空，商品id，游戏区服id,角色id，角色名称
        if (productId != null && productName != null && price != null && count != null && roleId != null && roleName != null && serverId != null) {
            if (currencyType == null) {
                currencyType = "";
            }
            String platformProductId = productId;
            // EXT is optional JSON. Platform_Product_Id replaces the product id for Play, and
            // orderId becomes privateOrderId only if it is at most 64 characters. Invalid EXT is
            // printed and left as sent.
            if (extral_info == null) {
                extral_info = "";
            } else {
                try {
                    JSONObject dataObject = new JSONObject(extral_info);
                    if (!"".equals(dataObject.optString("Platform_Product_Id"))) {
                        platformProductId = dataObject.optString("Platform_Product_Id");
                    }
                    if (!TextUtils.isEmpty(dataObject.optString("orderId"))) {
                        String gameOrderId = dataObject.optString("orderId");
                        int length = gameOrderId.length();
                        if (length <= 64) {
                            privateOrderId = dataObject.optString("orderId");
                        }else {
                            Log.d(LOG_TAG," privateData orderId length Exceed 64 ---> " + dataObject.optString("orderId"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            googleProductId = platformProductId;
            // Count is raised to at least 1 and price to at least 0.01. For example, price "0.99",
            // count "2" and exchange "7" give totalUSD 1.98 and totalRMB about 13.86, formatted as
            // "13.86".
            int count1 = Integer.parseInt(count);
            if (count1 < 1) {
                count1 = 1;
            }
            float tmpPrice = Float.parseFloat(price) < 0.01f ? 0.01f : Float.parseFloat(price);
            float totalUSD = tmpPrice * count1;
            float totalRMB = totalUSD * Float.parseFloat(GoogleWrapper.mRMB_Exchange);
            mPayAmount = (totalUSD * Float.parseFloat(GoogleWrapper.mRMB_Exchange)) + "";

            DecimalFormat df = new DecimalFormat("0.00");
            String Product_Price = df.format(totalRMB);
            String Product_Count = String.valueOf(count1);

            // The converted total overwrites Product_Price in the caller's table, so anything
            // reading payParam later sees the converted amount, not the unit price.
            payParam.put("Product_Price", Product_Price);
            payParam.put("Product_Count", Product_Count);
            payParam.put("EXT", extral_info);

            // When Pid is empty and the wrapper has a user id, that user id is sent in its place.
            Hashtable<String, String> orderIdHashtable = IAPWrapper.formatPayRequestData(Product_Price, roleId, serverId, ("".equals(pid) && null != GoogleWrapper.getInstance().getUserID()) ? GoogleWrapper.getInstance().getUserID() : pid, productId, productName, coin_num, product_type, Product_Count, extral_info);
            String other = payParam.get("Other");
            String r_order_url = "";
            // With isThird set in Other, the order goes to the wrapper's third-party order URL;
            // otherwise it goes to the plugin's r_order_url. If Other fails to parse, the URL
            // stays "".
            if (other != null && !other.equals("")) {
                try {
                    JSONObject otherObject = new JSONObject(other);
                    isThird = otherObject.optBoolean("isThird");
                    if(isThird) {
                        r_order_url =  GoogleWrapper.getInstance().getPayerMaxOrder();
                    } else {
                        r_order_url = Wrapper.getSDKParm_r_order_url(GoogleWrapper.getInstance().getPluginName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                r_order_url = Wrapper.getSDKParm_r_order_url(GoogleWrapper.getInstance().getPluginName());
            }

            orderIdHashtable.put("r_order_url", r_order_url);
            orderIdHashtable.put("currency", currencyType);

            LogD("getSDKParam_r_order_url:" + r_order_url);

            IAPWrapper.getPayOrderId(mContext, orderIdHashtable, new SdkHttpListener() {
                @Override
                public void onResponse(String msg) {
                    LogD("getPayOrderId onResponse:" + msg);
                    // A null result from the server parser is reported as result 1, "status
                    // error".
                    GetOrderIdCallbackDataInfo data = IAPWrapper.handlerGetOrderIdDataFromServer(msg);
                    // The order id is also saved in the app-private preferences named after the
                    // package, under "RSDKOrderId".
                    if (data != null) {
                        //Step 2.3:获取订单号成功，调用google的支付界面进行单机支付。
                        mOrderId = data.orderId;
                        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("RSDKOrderId", mOrderId).apply();

                        try {
                            // The response is parsed again for data fields. A non-empty
                            // platform_product_id replaces Product_Id in payParam, so payInSDK
                            // looks up that id. If status or data is missing, the exception skips
                            // the rest of this block.
                            JSONObject jsonObject = new JSONObject(msg);
                            String status = jsonObject.getString("status");
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if ("ok".equals(status) && dataObject != null) {
                                platform_product_id = dataObject.optString("platform_product_id");
                                if (!TextUtils.isEmpty(platform_product_id)) {
                                    Log.d("paradoxie", "platform_product_id: " + platform_product_id);
                                    payParam.put("Product_Id", platform_product_id);
                                }
                                payInThirdUrl = dataObject.optString("redirectUrl");
                                if (!TextUtils.isEmpty(payInThirdUrl)) {
                                    Log.d("paradoxie", "redirectUrl: " + payInThirdUrl);
                                }
                            }
                            if (!platform_product_id.isEmpty()) {
                                googleProductId = platform_product_id;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A third-party order opens WebViewActivity with the redirect URL, and no
                        // Play flow is started; otherwise payment continues in payInSDK.
                        if (isThird){
                            //第三方 //打开webView
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("payUrl", payInThirdUrl);
                            mContext.startActivity(intent);
                        }else {
                            payInSDK(payParam);
                        }
                    } else {
                        payResult(1, "status error");
                    }
                }

                @Override
                public void onError() {
                    // The order id is cleared so a failed request leaves no stale id for
                    // getOrderId.
                    mOrderId = "";
                    payResult(1, "getPayOrderId onError");
                }
            });
        } else {
            LogD("something is null");
            payResult(4, "something is null");
        }
    }

    /**
     * Builds the consumption-check task without posting it. The first three runs call
     * cleanUnconsumedProduct(true) and repost the task after 2*60*1000 = 120000 ms. The fourth run
     * removes the task and drops it, so checks happen at 0, 2 and 4 minutes and the schedule ends
     * at 6 minutes.
     */
    public void schduleRunable() {
        runnable = new Runnable() {
            @Override
            public void run() {
                consumingNum++;
                if(consumingNum > 3) {
                    Log.d(LOG_TAG, "定时第" + consumingNum + "次数移除定时任务");
                    handler.removeCallbacks(runnable);
                    runnable = null;
                }else {
                    Log.d(LOG_TAG, "定时第" + consumingNum + "次 调用查询接口，消耗掉未消耗的商品");
                    GoogleWrapper.getInstance().cleanUnconsumedProduct(true);
                    handler.postDelayed(this, 2*60*1000);
                }
            }
        };
    }

    /**
     * Restarts the schedule after each launched billing flow. Any pending task is removed, the
     * counter goes back to 0 and a new task is posted with no delay, so two launches close
     * together give one schedule, not two.
     */
    public void timerQueryNotConsumed() {
        if (runnable != null){
            Log.d(LOG_TAG, "timerQueryNotConsumed runnable !=null，移除定时任务");
            handler.removeCallbacks(runnable);
        }
        consumingNum = 0;
        schduleRunable();
        handler.postDelayed(runnable, 0);
    }

    /***
     * Step 3.1:调用google的支付界面进行单机支付，发起支付参数为商品productId（），获取包含Android 应用商品详情的响应正文
     */

    private void payInSDK(final Hashtable<String, String> payParam) {
        // On the main thread, finds Product_Id in the cache for the API the device supports and
        // launches the flow with mOrderId and privateOrderId. When the cache is empty or lacks the
        // id, getSkuDetail queries it and its listener launches the flow. The try covers only
        // posting the runnable, not exceptions thrown later inside it.
        try {
            LogD("payForProduct(" + payParam.toString() + ")invoked!");
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mBillingClient == null){
                        mBillingClient = GoogleWrapper.getInstance().getBillingClient();
                    }
                    BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
                    // Any code other than OK or FEATURE_NOT_SUPPORTED matches neither branch, so
                    // no flow starts and no result is reported.
                    LogD("payInSDK 设备是否支持 5.0 版本商品查询: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        int productSize = mProductDetailsList != null ? mProductDetailsList.size() : 0;
                        String productId = payParam.get("Product_Id");
                        LogD(productSize + "  5.0 payInSDK productId ---> " + productId);

                        if (mProductDetailsList == null || productSize == 0){
                            getSkuDetail(productId);
                            return;
                        }

                        for (int i = 0; i < productSize; i++) {
                            ProductDetails product = mProductDetailsList.get(i);
                            LogD(productSize +" google productId ---> " + product.getProductId());
                            if (productId.equals(product.getProductId())) {
                                // The currency comes from the one-time offer, so this path expects
                                // a one-time product in mProductDetailsList.
                                GoogleWrapper.getInstance().setCurrency(product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                LogD("5.0 payInSDK 游戏打点的 privateOrderId = " + privateOrderId);
                                LogD("5.0 payInSDK ProductType = " + mProductDetailsList.get(i).getProductType());
                                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(mProductDetailsList.get(i))
                                        .build()
                                );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedAccountId(mOrderId)
                                        .setObfuscatedProfileId(privateOrderId)
                                        .build();
                                // If the client is not ready, the method returns with no flow and
                                // no result, and the timer is not started.
                                if (mBillingClient.isReady()) {
                                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                    timerQueryNotConsumed();
                                }
                                return;
                            }
                        }
                        //查询商品跟之前拉的商品不一致，需要查询一次商品
                        getSkuDetail(productId);
                    }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                        // Same lookup against mSkuDetailsList by SKU, for billing services without
                        // product-details support.
                        LogD("----- 计费库4.0拉起支付 ------");
                        int productSize = mSkuDetailsList != null? mSkuDetailsList.size(): 0;
                        String productId = payParam.get("Product_Id");
                        if (mSkuDetailsList == null || productSize == 0){
                            getSkuDetail(productId);
                            return;
                        }

                        for (int i = 0; i < productSize; i++) {
                            SkuDetails skuDetails = mSkuDetailsList.get(i);
                            if (productId.equals(skuDetails.getSku())) {
                                GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
                                LogD("payInSDK privateOrderId" + privateOrderId);
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(mOrderId)
                                        .setObfuscatedProfileId(privateOrderId)
                                        .build();

                                if (mBillingClient.isReady()) {
                                    mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                                    timerQueryNotConsumed();
                                }
                                return;
                            }
                        }
                        //查询商品跟之前拉的商品不一致，需要查询一次商品
                        getSkuDetail(productId);
                    }
                }
            });
        }catch (Exception e){
            LogE("payInSDK error", e);
            payFaileResult(103, e.getMessage());
        }
    }

    /**
     * Logs with the stack trace when an exception is given, and without one for null.
     */
    public static void LogE(String msg, Exception e) {
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Debug logging for all of this class; a failure while logging is sent to LogE.
     */
    public static void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * All results go through here to IAPWrapper with the static adapter. As used in this class: 0
     * success, 1 failure, 2 cancelled by the user, 3 no network, 4 missing parameters, 5 init
     * success and 6 init failure.
     */
    public static void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }

    /**
     * Wraps a server order id as result 0. For example, code 100 and "G9" give
     * {"code":100,"msg":{"game_order_id":"G9"}}.
     */
    public static void payOkResult(int code, String msgStr) {
        JSONObject result = new JSONObject();
        JSONObject msg = new JSONObject();

        try {
            result.put("code", code);
            msg.put("game_order_id", msgStr);
            result.put("msg", msg);

            payResult(0, result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a failure as result 1. For example, code 102 gives {"code":102,"msg":{"reason":"server
     * status not ok"}}.
     */
    public static void payFaileResult(int code, String msgStr) {
        JSONObject result = new JSONObject();
        JSONObject msg = new JSONObject();

        try {
            result.put("code", code);
            msg.put("reason", msgStr);
            result.put("msg", msg);

            payResult(1, result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing when GoogleWrapper.mReportAddress is empty. Otherwise it adds that address as
     * server_url to the caller's table before sending, and the reply or error is only logged.
     */
    public static void reportInfoToGame(Context context, Hashtable<String, String> reportInfo) {
        Log.d(LOG_TAG,  "~ reportToGame ~ ");
        if (TextUtils.isEmpty(GoogleWrapper.mReportAddress)){
            return;
        }
        reportInfo.put("server_url", GoogleWrapper.mReportAddress);
        Log.d(LOG_TAG, " reportInfoToGame param ---> " + reportInfo);
        WrapperUtil.reportToGame(context, reportInfo, new SdkHttpListener()  {
            @Override
            public void onResponse(String msg) {
                Log.d(LOG_TAG, " reportInfoToGame onResponse: " + msg);
            }

            @Override
            public void onError() {
                Log.d(LOG_TAG, " reportToGame Error ");
            }
        });
    }

    /**
     * Used by getSkuDetail when the product-details API is supported. A non-OK or empty answer
     * ends the purchase silently. Otherwise the answer replaces mProductDetailsList, and the first
     * product is bought with the current order ids, which is the single id that getSkuDetail
     * queried.
     */
    public class OldPayProductDetailsResponseListener implements ProductDetailsResponseListener {

        private OldPayProductDetailsResponseListener() {
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }

            if (productDetailsList != null && productDetailsList.size() > 0) {
                mProductDetailsList = productDetailsList;
            } else {
                Log.e(LOG_TAG, "PayProductDetailsResponseListener: skuDetailsList is null!");
                return;
            }
            ProductDetails productDetails = productDetailsList.get(0);
            GoogleWrapper.getInstance().setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );

            LogD("OldPayProductDetailsResponseListener mOrderId: " + mOrderId);

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(mOrderId)
                    .setObfuscatedProfileId(privateOrderId)
                    .build();

            if (mBillingClient.isReady()) {
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                timerQueryNotConsumed();
            }

        }
    }

    /**
     * SKU-details counterpart of OldPayProductDetailsResponseListener. It replaces mSkuDetailsList
     * with the answer and launches the flow for its first entry, then starts the consumption timer
     * if the client is ready.
     */
    public class PaySkuDetailsResponseListener implements SkuDetailsResponseListener {

        private PaySkuDetailsResponseListener() {
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }

            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Log.d(LOG_TAG, "skuDetailsListsize：" + skuDetailsList.size());
                mSkuDetailsList = skuDetailsList;
            }else {
                Log.e(LOG_TAG, "PaySkuDetailsResponseListener: skuDetailsList is null!");
                return;
            }

            // Process the result.
            SkuDetails skuDetails = skuDetailsList.get(0);
            GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
            LogD("skuDetails:" + skuDetails);
            LogD("mOrderId:" + mOrderId);
            LogD("privateOrderId:" + privateOrderId);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(mOrderId)
                    .setObfuscatedProfileId(privateOrderId)
                    .build();

            if (mBillingClient.isReady()) {
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                timerQueryNotConsumed();
            }
        }
    }
    /**
     * Answers product queries on the SKU-details API. Its stored JSON and responseType let a
     * failed query be retried and tell whether results fill the one-time or the subscription
     * cache.
     */
    public class ReqProductSkuDetailsResponseListener implements SkuDetailsResponseListener {
        String skuDetailsjson;
        String responseType;
        public ReqProductSkuDetailsResponseListener(String skuDetailsjson, String responseType) {
            this.skuDetailsjson = skuDetailsjson;
            this.responseType = responseType;
        }
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // A failed query goes to retryConnection with this listener, so a reconnect reports
            // back here.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // Handle the error.
                retryConnection(skuDetailsjson, billingResult, this, null, "skuDetails");
                return;
            }

            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                LogD(skuDetailsList.size()+ "   4.0 商品详情: " + skuDetailsList.toString());
                if(responseType.equals("reqProducts")){
                    mSkuDetailsList = skuDetailsList;
                }else {
                    mSubsSkuDetailsList = skuDetailsList;
                }
            }else {
                Log.e(LOG_TAG, "ReqProductSkuDetailsResponseListener: skuDetailsList is null!");
                return;
            }
            // Each SKU is forwarded as its original JSON; an entry that fails to parse is left
            // out. The game receives the array under "600001" followed by responseType, for
            // example "600001reqProducts".
            JSONArray skuDetailArray = new JSONArray();
            for (int i = 0; i < skuDetailsList.size(); i++) {
                try {
                    skuDetailArray.put(new JSONObject(skuDetailsList.get(i).getOriginalJson()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(LOG_TAG, "skuDetail: " +skuDetailArray.toString());
            //返回给游戏端 600001
            IAPWrapper.onCustomFunctionResult(null, "600001" + responseType, skuDetailArray.toString());
        }
    }


    /**
     * Answers product queries on the product-details API. Failures are retried through
     * retryConnection, and results fill the cache chosen by responseType and go to the game as
     * JSON.
     */
    public class PayProductDetailsResponseListener implements ProductDetailsResponseListener {
        String responseType;
        String productInfo;
        public PayProductDetailsResponseListener(String productInfo,String responseType) {
             this.productInfo = productInfo;
             this.responseType = responseType;
        }
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                retryConnection(productInfo, billingResult, null, this, "productDetails");
                return;
            }
            if (productDetailsList != null && productDetailsList.size() > 0) {
                if(responseType.equals("reqProducts")){
                    mProductDetailsList = productDetailsList;
                }else {
                    mSubsProductDetailsList = productDetailsList;
                }

            }else {
                Log.e(LOG_TAG, "PayProductDetailsResponseListener: skuDetailsList is null!");
                return;
            }

            // Each product becomes an object with id, type, title, name, description and price
            // fields, with iconUrl and skuDetailsToken always "". Any exception while reading a
            // product drops only that product from the array.
            JSONArray productDetailsArray = new JSONArray();

            for (int i = 0; i < productDetailsList.size(); i++) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("productId", productDetailsList.get(i).getProductId());
                    obj.put("type", productDetailsList.get(i).getProductType());
                    obj.put("title", productDetailsList.get(i).getTitle());
                    obj.put("name", productDetailsList.get(i).getName());
                    obj.put("iconUrl", "");
                    obj.put("description", productDetailsList.get(i).getDescription());
                    obj.put("skuDetailsToken", "");
                    if (responseType.equals("reqProducts")) {
                        obj.put("price", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice());
                        obj.put("price_amount_micros", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        obj.put("price_currency_code", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    }else {
                        obj.put("price", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        obj.put("price_amount_micros", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
                        obj.put("price_currency_code", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                        obj.put("freeTrialPeriod", "");
                        obj.put("subscriptionPeriod", productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                    }
                    productDetailsArray.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sent under the same key form as the SKU listener, "600001" plus responseType, so the
            // game gets one format from both APIs.
            Log.d(LOG_TAG, responseType+ "  skuDetail: " +productDetailsArray);
            //返回给游戏端 600001
            IAPWrapper.onCustomFunctionResult(null, "600001" + responseType, productDetailsArray.toString());
        }
    }
    /**
     * Launches a subscription purchase straight from the cache, with no order server call and no
     * consumption timer. The account id is serverId_roleId and the profile id is subAppId_pid; for
     * example, server "s1" and role "42" give "s1_42", and a missing Pid becomes the text "null".
     */
    private void pullSubsPay(Hashtable<String, String> payParam) {
        String productId = payParam.get("Product_Id");
        String roleId = payParam.get("Role_Id");
        String pid = payParam.get("Pid");
        String serverId = payParam.get("Server_Id");
        String subAppId = RSDKPlatform.getInstance().getSubAppId();

        if (mBillingClient == null) {
            mBillingClient = GoogleWrapper.getInstance().getBillingClient();
        }

        BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        LogD(" 拉起订阅支付页面 设备是否支持5.0商品查询: " + result.getResponseCode());
        // If the subscription cache is empty or lacks the id, the method returns with no query and
        // no result, so reqProductSubs must have filled it first.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            int productSize = mSubsProductDetailsList != null ? mSubsProductDetailsList.size() : 0;
            if (mSubsProductDetailsList == null || productSize == 0) {
                return;
            }
            LogD("5.0 拉起订阅");
            for (int i = 0; i < productSize; i++) {
                ProductDetails productDetails = mSubsProductDetailsList.get(i);
                if (productId.equals(productDetails.getProductId())) {
                    // Currency and offer token both come from the first subscription offer; any
                    // other offers of the product are not used.
                    String currencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                    GoogleWrapper.getInstance().setCurrency(currencyCode);

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    LogD("pullSubsPay OfferToken: " + productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
                    LogD("pullSubsPay ProductDetails: " + mSubsProductDetailsList.get(i));
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(mSubsProductDetailsList.get(i))
                            .setOfferToken(mSubsProductDetailsList.get(i).getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
                    );

                    // Subscriptions tag the purchase with server, role, app and player ids instead
                    // of mOrderId and privateOrderId.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(serverId + "_" + roleId)
                            .setObfuscatedProfileId(subAppId + "_" + pid)
                            .build();

                    if (mBillingClient.isReady()) {
                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    }
                    return;
                }
            }

        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            // SKU-details counterpart, searching mSubsSkuDetailsList when the device does not
            // support product details.
            int productSize = mSubsSkuDetailsList != null ? mSubsSkuDetailsList.size() : 0;
            if (mSubsSkuDetailsList == null || productSize == 0) {
                return;
            }
            LogD("4.0 拉起订阅");
            for (int i = 0; i < productSize; i++) {
                SkuDetails skuDetails = mSubsSkuDetailsList.get(i);
                if (productId.equals(skuDetails.getSku())) {
                    GoogleWrapper.getInstance().setCurrency(skuDetails.getPriceCurrencyCode());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(serverId + "_" + roleId)
                            .setObfuscatedProfileId(subAppId + "_" + pid)
                            .build();
                    if (mBillingClient.isReady()) {
                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    }
                    return;
                }
            }
        }
    }
}

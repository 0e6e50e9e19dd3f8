/*
 * Connects IAP plug-ins with the game and the servers. Pay results reach RSDKIAP on the main
 * thread, and custom results pass straight through. Order and purchase requests are posted with
 * WrapperUtil, whose listeners answer on the main thread. formatPayRequestData builds the order
 * table, and handlerGetOrderIdDataFromServer parses the order server's reply.
 */
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;
import com.peltetra.framework.java.RSDKIAP;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes IAP plug-in results to RSDKIAP and talks to the order and pay servers.
 */
public class IAPWrapper {

    public static void onPayResult(InterfaceIAP plugin, final int code, final String msg) {
        // Posting keeps RSDKIAP.onCallBack on the main thread, whatever thread the plug-in reports
        // from.
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                RSDKIAP.onCallBack(code, msg);
            }
        });
    }

    public static void onCustomFunctionResult(InterfaceIAP plugin, String key, String result) {
        // Called directly, so it runs on the caller's thread.
        RSDKIAP.onCustomFunctionCallBack(key, result);
    }

    /**
     * The order request; a missing value is sent as "".
     */
    public static Hashtable<String, String> formatPayRequestData(String price, String roleId, String serverId, String pid,
            String productId, String productName, String coinNum, String productType, String productCount, String ext) {
        String[] keys = {"price", "role_id", "server_id", "pid", "product_id", "product_name", "coin_num",
                "product_type", "product_count", "ext"};
        String[] values = {price, roleId, serverId, pid, productId, productName, coinNum, productType, productCount, ext};
        Hashtable<String, String> data = new Hashtable<String, String>();
        for (int i = 0; i < keys.length; i++) {
            // Nulls become "" because a Hashtable rejects null values.
            data.put(keys[i], values[i] == null ? "" : values[i]);
        }
        return data;
    }

    /**
     * Posts the order request to its own "r_order_url".
     */
    public static void getPayOrderId(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // WrapperUtil leaves only server_url out of the form, so r_order_url is posted as a field
        // as well as used as the address.
        WrapperUtil.post(info.get("r_order_url"), info, listener);
    }

    /**
     * The order from a {"status":"ok","data":{"orderId":...}} reply, else null.
     */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if ("ok".equals(json.optString("status"))) {
                GetOrderIdCallbackDataInfo info = new GetOrderIdCallbackDataInfo();
                // A status of "ok" without data or orderId throws JSONException and yields null,
                // as does a body that is not JSON.
                info.orderId = json.getJSONObject("data").getString("orderId");
                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a purchase to the developer info's pay_verify_url. The flag is not used.
     */
    public static void sendPaymentToServer(Context context, Hashtable<String, String> payment, boolean flag, SdkHttpListener listener) {
        // The address comes from the developer info, not from the payment table.
        WrapperUtil.post(Wrapper.getDeveloperInfo().get("pay_verify_url"), payment, listener);
    }
}

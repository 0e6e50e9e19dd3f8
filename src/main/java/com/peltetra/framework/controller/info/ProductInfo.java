package com.peltetra.framework.controller.info;

import com.peltetra.Util.WrapperUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment table RSDKIAP.payForProduct takes, built from the info JSON: Product_Id,
 * Product_Name, Product_Price, Product_Count, Role_Id, Role_Name, Server_Id, Product_Type, Coin_Num,
 * Pid, EXT (JSON {Platform_Product_Id, orderId}), Currency_Type, Other (JSON {isSubPay, isThird}).
 */
public class ProductInfo extends Hashtable<String, String> {

    public ProductInfo(String json) throws JSONException {
        super(WrapperUtil.toHashtable(new JSONObject(json)));
    }
}

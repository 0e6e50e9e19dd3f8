// Stand-in for Google Play Billing's Purchase: read from its JSON (only test code makes one; the stand-in never sells).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson, signature;
    private final JSONObject json;

    /** Keys: productId, purchaseToken, purchaseState, obfuscatedAccountId. */
    public Purchase(String originalJson, String signature) {
        try {
            json = new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return json.has("productId") ? Collections.singletonList(json.optString("productId")) : Collections.<String>emptyList();
    }

    /** The JSON's purchaseState as it is; PURCHASED when absent. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    /** Null when the purchase carries no obfuscated account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String account = json.optString("obfuscatedAccountId", null);
        return account == null ? null : new AccountIdentifiers(account);
    }
}

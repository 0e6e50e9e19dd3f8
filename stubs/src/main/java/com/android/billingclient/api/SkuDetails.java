// Stand-in for Google Play Billing's SkuDetails: one catalogue product as JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds its JSON from a catalogue row with the currency fixed at USD, where Play's JSON carries
 * the user's currency.
 */
public class SkuDetails {
    private final JSONObject json;

    /** From a BillingClient.CATALOGUE row. */
    SkuDetails(String[] row) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("productId", row[0]);
        m.put("type", row[1]);
        m.put("title", row[2]);
        m.put("name", row[2]);
        m.put("description", row[3]);
        m.put("price", row[5]);
        m.put("price_amount_micros", Long.parseLong(row[4]));
        m.put("price_currency_code", "USD");
        if (!row[6].isEmpty()) {
            m.put("subscriptionPeriod", row[6]);
        }
        json = new JSONObject(m);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getOriginalJson() {
        return json.toString();
    }

    @Override
    public String toString() {
        return "SkuDetails: " + getOriginalJson();
    }
}

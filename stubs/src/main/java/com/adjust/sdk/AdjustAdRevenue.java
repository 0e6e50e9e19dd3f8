// Stand-in for the Adjust SDK's AdjustAdRevenue: the values of one ad revenue event.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lacks the real class's setAdImpressionsCount and its callback and partner parameter methods.
 */
public class AdjustAdRevenue {
    final Map<String, Object> values = new LinkedHashMap<>();

    public AdjustAdRevenue(String source) {
        values.put("source", source);
    }

    public void setRevenue(Double revenue, String currency) {
        values.put("revenue", revenue);
        values.put("currency", currency);
    }

    public void setAdRevenueNetwork(String network) {
        values.put("network", network);
    }

    public void setAdRevenueUnit(String unit) {
        values.put("unit", unit);
    }

    public void setAdRevenuePlacement(String placement) {
        values.put("placement", placement);
    }
}

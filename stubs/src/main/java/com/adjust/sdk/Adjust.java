// Stand-in for the Adjust SDK's Adjust: logs and records what the app tracks (no upload).
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    /** The values of each tracked ad revenue: source, revenue, currency, network, unit, placement. */
    public static final List<Map<String, Object>> adRevenues = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** A copy, taken at each track, of the sharing's granular options: partner -> (key -> value). */
    public static final List<Map<String, Map<String, String>>> thirdPartySharings = Collections.synchronizedList(new ArrayList<Map<String, Map<String, String>>>());

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d("Adjust", "trackAdRevenue " + adRevenue.values);
        adRevenues.add(new LinkedHashMap<>(adRevenue.values));
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Map<String, Map<String, String>> options = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> e : sharing.options.entrySet()) {
            options.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        }
        Log.d("Adjust", "trackThirdPartySharing " + options);
        thirdPartySharings.add(options);
    }
}

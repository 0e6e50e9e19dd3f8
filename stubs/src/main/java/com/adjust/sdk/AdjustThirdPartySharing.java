// Stand-in for the Adjust SDK's AdjustThirdPartySharing: granular options per partner.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    final Map<String, Map<String, String>> options = new LinkedHashMap<>();

    /** isEnabled null leaves sharing on or off as it is; only the options are sent. */
    public AdjustThirdPartySharing(Boolean isEnabled) {
    }

    public void addGranularOption(String partnerName, String key, String value) {
        options.computeIfAbsent(partnerName, p -> new LinkedHashMap<>()).put(key, value);
    }
}

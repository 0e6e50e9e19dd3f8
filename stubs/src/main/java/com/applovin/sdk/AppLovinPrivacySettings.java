// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: logs the user's consent.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovinPrivacySettings", "has user consent " + hasUserConsent);
    }
}

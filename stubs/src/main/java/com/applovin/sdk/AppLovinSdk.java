// Stand-in for the AppLovin SDK's AppLovinSdk: initialization reports the device country and whether consent applies (EEA).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Initialization always calls back on the main thread with a consent state taken from the default
 * locale's country, where the SDK works out the location itself; a device set to de-DE reports
 * "DE" and APPLIES. The setters only log.
 */
public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    /** EU27, Iceland, Liechtenstein and Norway. */
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public void setMediationProvider(String provider) {
        Log.i("AppLovinSdk", "mediation provider " + provider);
    }

    public void setUserIdentifier(String id) {
        Log.i("AppLovinSdk", "user identifier " + id);
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final String country = Locale.getDefault().getCountry();
        final AppLovinSdkConfiguration.ConsentDialogState state = EEA.contains(country)
                ? AppLovinSdkConfiguration.ConsentDialogState.APPLIES
                : AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration() {
            @Override
            public String getCountryCode() {
                return country;
            }

            @Override
            public ConsentDialogState getConsentDialogState() {
                return state;
            }
        }));
    }
}

// Stand-in for Google's User Messaging Platform: consent is required in the EEA, where the form shown gets it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UserMessagingPlatform {
    /** EU 27, Iceland, Liechtenstein, Norway. */
    private static final List<String> EEA = Arrays.asList(("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK "
            + "SI ES SE IS LI NO").split(" "));
    private static Info info;

    /** Showing the form stands for the user consenting. */
    private static final ConsentForm FORM = new ConsentForm() {
        @Override
        public void show(Activity activity, final OnConsentFormDismissedListener listener) {
            final Info i = info(activity);
            // No form is displayed: the stored status becomes OBTAINED on the next main-looper
            // turn and the dismissal reports no error, as though the user had consented.
            post(() -> {
                i.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
                listener.onConsentFormDismissed(null);
            });
        }
    };

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return info(context);
    }

    public static void loadAndShowConsentFormIfRequired(final Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final Info i = info(activity);
        post(() -> {
            if (i.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                FORM.show(activity, listener);
            } else {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener success, final OnConsentFormLoadFailureListener failure) {
        final Info i = info(context);
        post(() -> {
            if (i.isConsentFormAvailable()) {
                success.onConsentFormLoadSuccess(FORM);
            } else {
                failure.onConsentFormLoadFailure(new FormError(3, "no consent form is needed here")); // 3: invalid operation
            }
        });
    }

    /** The one shared consent information, kept in the app's preferences as the real platform keeps it. */
    private static synchronized Info info(Context context) {
        if (info == null) {
            info = new Info();
        }
        info.prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        return info;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The SIM's, else the network's, else the locale's country. */
    private static boolean inEea(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.ROOT));
    }

    private static class Info implements ConsentInformation {
        SharedPreferences prefs;

        void setStatus(int status) {
            prefs.edit().putInt("status", status).apply();
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt("status", ConsentStatus.UNKNOWN);
        }

        /** Later: REQUIRED in the EEA (or a debug EEA) unless already OBTAINED, else NOT_REQUIRED. */
        @Override
        public void requestConsentInfoUpdate(final Activity activity, final ConsentRequestParameters params,
                                             final OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            // Nothing is fetched from a server and the failure listener is never called; the EEA
            // check is made on the device, from the debug geography or the SIM, network or locale
            // country.
            post(() -> {
                ConsentDebugSettings debug = params.debugSettings;
                boolean eea = (debug != null && debug.geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) || inEea(activity);
                int status = getConsentStatus();
                setStatus(!eea ? ConsentStatus.NOT_REQUIRED : status == ConsentStatus.OBTAINED ? status : ConsentStatus.REQUIRED);
                success.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean isConsentFormAvailable() {
            int status = getConsentStatus();
            return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }
    }
}

// Stand-in for the User Messaging Platform's ConsentForm.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        /** formError is null when there was no error. */
        void onConsentFormDismissed(FormError formError);
    }
}

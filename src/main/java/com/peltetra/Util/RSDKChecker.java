package com.peltetra.Util;

import android.content.Context;
import android.widget.Toast;

import com.peltetra.framework.PluginWrapper;

public class RSDKChecker {

    /**
     * Logs msg as an error and, once PluginWrapper holds a context, also shows it as a Toast.
     */
    public static void showErrorMessage(final String msg) {
        PTLog.tag("RSDKChecker").e(msg);
        final Context context = PluginWrapper.getContext();
        if (context == null) {
            return;
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}

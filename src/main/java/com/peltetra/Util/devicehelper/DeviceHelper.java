package com.peltetra.Util.devicehelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceHelper {

    /**
     * The device's ANDROID_ID; without one, a random UUID made on the first call and kept in the
     * preferences, so the id stays the same across calls and restarts.
     */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("rsdkSpDb", Context.MODE_PRIVATE);
        id = sp.getString("udid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("udid", id).apply();
        }
        return id;
    }
}

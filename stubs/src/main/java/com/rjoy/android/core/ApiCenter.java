// Stand-in for the maker's login SDK's ApiCenter: a guest account (id, login token, social bind list) kept in SharedPreferences "rjoy_account".
package com.rjoy.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ApiCenter {
    private static final ApiCenter INSTANCE = new ApiCenter();
    private static SharedPreferences prefs;

    public interface BindListener {
        void onSuccess(ApiUser user);

        void onCancel(String errcode, String errmsg);

        void onFail(String errmsg);
    }

    public interface UnbindListener {
        void onSuccess(ApiUser user);

        void onFail(String errmsg);
    }

    public static ApiCenter getInstance() {
        return INSTANCE;
    }

    /** Opens the account store and makes a guest account when it holds none. */
    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("rjoy_account", Context.MODE_PRIVATE);
        if (prefs.getString("user_id", "").isEmpty()) {
            newGuest();
        }
    }

    /** Replaces the current account with a fresh guest account and returns it. */
    public static synchronized ApiUser newGuest() {
        long id = prefs.getLong("last_id", 100000) + 1;
        prefs.edit().putLong("last_id", id).putString("user_id", String.valueOf(id))
                .putString("login_token", UUID.randomUUID().toString()).putString("bind_list", "").apply();
        return getUser();
    }

    /** The current account, or null before init. */
    public static synchronized ApiUser getUser() {
        if (prefs == null || prefs.getString("user_id", "").isEmpty()) {
            return null;
        }
        String binds = prefs.getString("bind_list", "");
        List<String> bindList = new ArrayList<>(Arrays.asList(TextUtils.split(binds, ",")));
        return new ApiUser(prefs.getString("user_id", ""), bindList);
    }

    static synchronized void saveBindList(List<String> bindList) {
        prefs.edit().putString("bind_list", TextUtils.join(",", bindList)).apply();
    }

    public String getData(String key) {
        synchronized (ApiCenter.class) {
            return prefs == null ? "" : prefs.getString(key, "");
        }
    }
}

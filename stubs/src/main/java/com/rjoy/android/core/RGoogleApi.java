// Stand-in for the maker's login SDK's RGoogleApi: binds and unbinds social account types on the ApiCenter guest account, answering on the main looper.
package com.rjoy.android.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Binds or unbinds a social type on the stored guest account and answers the listener later on the
 * main looper; binding an already bound type cancels, and unbinding an unbound one fails.
 */
public class RGoogleApi {
    private static final RGoogleApi INSTANCE = new RGoogleApi();

    public static RGoogleApi getInstance() {
        return INSTANCE;
    }

    public void bindSocialAccount(final String socialType, final ApiCenter.BindListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApiUser user = ApiCenter.getUser();
                if (user == null) {
                    listener.onFail("not logged in");
                } else if (user.bindList.contains(socialType)) {
                    listener.onCancel("1", "already bound");
                } else {
                    user.bindList.add(socialType);
                    ApiCenter.saveBindList(user.bindList);
                    listener.onSuccess(user);
                }
            }
        });
    }

    public void unbindSocialAccount(final String socialType, final ApiCenter.UnbindListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApiUser user = ApiCenter.getUser();
                if (user == null) {
                    listener.onFail("not logged in");
                } else if (!user.bindList.remove(socialType)) {
                    listener.onFail("not bound");
                } else {
                    ApiCenter.saveBindList(user.bindList);
                    listener.onSuccess(user);
                }
            }
        });
    }
}

/*
 * Declares the operations a platform implementation must supply: init, login, payment, sharing,
 * analytics events, tag and alias management, ads, a toolbar, and hooks for the host Activity's
 * lifecycle. Most calls return nothing and report their outcome through the listener passed in.
 * The two ad listener types used by the ad methods are declared at the bottom.
 */
package com.peltetra.framework.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peltetra.framework.controller.info.AnalyticsInfo;
import com.peltetra.framework.controller.info.CustomerServiceInfo;
import com.peltetra.framework.controller.info.GameUserInfo;
import com.peltetra.framework.controller.info.ProductInfo;
import com.peltetra.framework.controller.info.ShareInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class RSDKPlatformInterface {

    public abstract void init(@NotNull Context context, @NotNull String app_id, @NotNull String app_secret, @NotNull String app_key, @NotNull InitListener listener);

    public abstract void setDebug(boolean isDebug);

    public abstract void login(String join, @NotNull LoginListener listener);

    public abstract void setGameUserInfo(@NotNull GameUserInfo info);

    public abstract void pay(@NotNull ProductInfo info, @NotNull PayListener listener);

    public abstract void share(@NotNull ShareInfo info, @NotNull ShareListener listener);

    public abstract void customAnalytics(@NotNull AnalyticsInfo info);

    /**
     * onResume through onRequestPermissionsResult are meant to receive the matching callbacks of
     * the host Activity, with the arguments passed through unchanged. The name onDestory is the
     * one implementations must override.
     */
    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestory();

    public abstract void onNewIntent(Intent intent);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onWindowFocusChanged(boolean hasFocus);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void exit(ExitListener listener);

    public abstract void showCustomerService(@NotNull CustomerServiceInfo customerServiceInfo);

    /**
     * Each analytics method takes one AnalyticsInfo and returns nothing. The method name decides
     * which kind of event the info is reported as: registration, login, online time, update,
     * payment, tutorial or tutorial step.
     */
    public abstract void registAnalytics(@NotNull AnalyticsInfo info);

    public abstract void loginAnalytics(@NotNull AnalyticsInfo info);

    public abstract void onlineAnalytics(@NotNull AnalyticsInfo info);

    public abstract void updateAnalytics(@NotNull AnalyticsInfo info);

    public abstract void payAnalytics(@NotNull AnalyticsInfo info);

    public abstract void tutorialAnalytics(@NotNull AnalyticsInfo info);

    public abstract void tutorialStepAnalytics(@NotNull AnalyticsInfo info);

    public abstract void invite(String msg, @NotNull InviteListener listener);

    public abstract void accountSwitch();

    /**
     * The check result comes back as a single boolean through checkAdListener.onCheckEnd, not
     * through the success and failure pair of AdListener.
     */
    public abstract void checkHasAd(String ad_type,checkAdListener listener);

    public abstract void showToolBar(int align);

    public abstract void hideToolBar();

    public abstract void bindAccount(@NotNull BindAccountListener listener);

    /**
     * These two ids are returned directly rather than through a listener, so implementations must
     * have them ready when the call is made.
     */
    public abstract String getChannelAppId();

    public abstract String getSubAppId();

    public abstract void getFriendsInfo(@NotNull GetFriendsInfoListener listener);

    public abstract void getMyInfo(@NotNull GetMyInfoListener listener);

    public abstract void antiAddictionQuery();

    public abstract void startPush(@NotNull PushListener listener);

    public abstract void closePush();

    public abstract void rgShare(@NotNull ShareInfo info, @NotNull ShareListener listener);

    /**
     * Tags come as a list and the alias as a single string. Each has a matching delete call with
     * the same argument shape.
     */
    public abstract void setTags(ArrayList<String> tags);

    public abstract void setAlias(String alias);

    public abstract void delAlias(String alias);

    public abstract void delTags(ArrayList<String> tags);

    public abstract void showBannerAd(AdListener listener);

    public abstract void showInterstitialAd(AdListener listener);

    /**
     * showAd and isAdCapped name the ad type as a free string. showBannerAd, showInterstitialAd
     * and isInterstitialAdCapped fix the type in the method name.
     */
    public abstract void showAd(String adType,AdListener listener);

    public abstract void isAdCapped(String adType,AdListener listener);

    public abstract void isInterstitialAdCapped(AdListener listener);

    /**
     * Returns the currency description synchronously and needs the current Activity rather than a
     * plain Context.
     */
    public abstract String getCurrencyInfo(@NotNull Activity activity);

    /**
     * onFail carries the error code as a String alongside the message.
     */
    public  interface  AdListener{
        void onSuccess(String message);
        void onFail(String message,String code);
    }

    public  interface  checkAdListener{
        void onCheckEnd(boolean state);
    }
}

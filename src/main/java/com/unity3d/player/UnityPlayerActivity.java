/*
 * Launcher activity that records itself as UnityPlayer.currentActivity, initializes SdkUtil, and
 * forwards each later lifecycle step, activity result, new intent, focus change and permission
 * result to the RSDKPlatform singleton, always after the superclass call. Permission results also
 * reach ApplicationTool. It adds static checks of the active network's type and a setter for the
 * novice-guidance flag.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.unity3d.player.base.ApplicationTool;

/**
 * The launcher activity. It registers itself with the engine and SdkUtil, and passes its
 * lifecycle and results on to RSDKPlatform.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before SdkUtil.initInstance, so code reading UnityPlayer.currentActivity during that
        // init already gets this activity.
        UnityPlayer.currentActivity = this;
        SdkUtil.initInstance(this);
    }

    public static boolean isWiFi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True only when an active network exists, is connected and has the asked type; with no
     * network both isWiFi and isMobile return false.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    // 新手引导是否已完成，存在以包名命名的 SharedPreferences 中
    public void setNoviceGuidanceStatus(boolean status) {
        // apply writes in the background; the same package-named file holds privacy_dialog_shown,
        // which AdsTest reads.
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("NoviceGuidanceStatus", status).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // RSDKPlatform gets no onCreate from here, so onStart is the first lifecycle call it
        // receives.
        RSDKPlatform.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RSDKPlatform.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RSDKPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RSDKPlatform.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RSDKPlatform.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RSDKPlatform.getInstance().onDestory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RSDKPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RSDKPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        RSDKPlatform.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RSDKPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Platform first, then ApplicationTool, whose checkPermission CMDCompatibility calls, so
        // it learns the outcome too.
        ApplicationTool.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Lets a plug-in receive the host Activity's lifecycle, result, permission, configuration and
 * input events, one method for each Activity method of the same name.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host Activity's events, passed on by PluginWrapper.
 */
public interface IActivityCallback {
    /**
     * requestCode tells which startActivityForResult call this result answers.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onStart();

    void onRestart();

    void onNewIntent(Intent intent);

    void onPause();

    void onResume();

    void onStop();

    void onCreate(Bundle savedInstanceState);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onWindowFocusChanged(boolean hasFocus);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

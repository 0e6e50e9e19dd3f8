package com.unity3d.player;

import android.app.Application;

import com.peltetra.framework.BuglyApplicationHandler;
import com.unity3d.player.base.BuglyUserStrategy;

public class UnityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动崩溃上报，崩溃时附带 SdkUtil.GetCrashInfo
        BuglyApplicationHandler.handler(this, BuglyUserStrategy.getBuglyUserStrategy(this));
    }

    /**
     * Finishes the current activity and kills this process; System.exit is never called.
     */
    public static void exit() {
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

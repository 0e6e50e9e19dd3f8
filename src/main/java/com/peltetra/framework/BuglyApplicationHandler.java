/*
 * Initialises Bugly crash reporting from three entries in the application's manifest meta-data: an
 * app id, a debug flag and a crash-test flag. Both overloads run the same steps; the second also
 * passes a CrashReport.UserStrategy to initCrashReport.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyApplicationHandler {

    public static void handler(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // Bundle.getBoolean returns false for absent keys, so debug mode and the crash test
            // stay off unless the manifest declares them true.
            String appId = applicationInfo.metaData.getString("bugly_appid");
            Boolean isDebugMode = applicationInfo.metaData.getBoolean("bugly_debug_mode");
            Boolean isCreashTest = applicationInfo.metaData.getBoolean("bugly_crash_test");
            Log.d("bugly", "**bugly:" + appId);
            Log.d("bugly", "**bugly_debug_mode:" + isDebugMode);
            Log.d("bugly", "**bugly_crash_test:" + isCreashTest);
            CrashReport.initCrashReport(context, appId, isDebugMode);

            //==============bugly崩溃测试==============
            if (isCreashTest) {
                // With the crash-test flag set, an uncaught Java crash is raised right after
                // initialisation so a crash report can be observed.
                Log.d("bugly", "Bugly suicide process begin!");
                CrashReport.testJavaCrash();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, Bugly is not initialised and the exception is only
            // printed.
            e.printStackTrace();
        }

    }


    public static void handler(Context context, CrashReport.UserStrategy strategy) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            String appId = applicationInfo.metaData.getString("bugly_appid");
            Boolean isDebugMode = applicationInfo.metaData.getBoolean("bugly_debug_mode");
            Boolean isCreashTest = applicationInfo.metaData.getBoolean("bugly_crash_test");
            Log.d("bugly", "**bugly:" + appId);
            Log.d("bugly", "**bugly_debug_mode:" + isDebugMode);
            Log.d("bugly", "**bugly_crash_test:" + isCreashTest);
            // Differs from the single-argument overload only in handing the strategy to Bugly at
            // initialisation.
            CrashReport.initCrashReport(context, appId, isDebugMode, strategy);

            //==============bugly崩溃测试==============
            if (isCreashTest) {
                Log.d("bugly", "Bugly suicide process begin!");
                CrashReport.testJavaCrash();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

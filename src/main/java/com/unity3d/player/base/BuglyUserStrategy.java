/*
 * Builds a CrashReport user strategy whose crash callback attaches SdkUtil.GetCrashInfo under the
 * key CrashInfo, so each report carries what the proxy given to setProxy returns. No extra binary
 * data is attached.
 */
package com.unity3d.player.base;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.SdkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuglyUserStrategy {
    public static CrashReport.UserStrategy getBuglyUserStrategy(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // GetCrashInfo is called twice. With no proxy set it returns an empty string, so
                // the key is present but empty.
                if(SdkUtil.GetCrashInfo() !=null ) {
                    map.put("CrashInfo", SdkUtil.GetCrashInfo());
                }
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                return null;
            }
        });

        return strategy;
    }
}

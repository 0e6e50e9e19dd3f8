/*
 * Reports whether the device looks like an emulator, judged from static Build fields alone.
 */
package com.unity3d.player.base;

import android.content.Context;
import android.os.Build;

public class CheckSimulator {

    // 通过 Build 信息判断是否模拟器
    public static boolean isSimulator(Context context) {
        // A single match is enough; for example a FINGERPRINT beginning with generic, or HARDWARE
        // containing ranchu, returns true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk_gphone")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}

package com.peltetra.Util;

import android.util.Log;

/**
 * Logcat lines under the tag set by init; tag(name) gives a logger whose tag is that tag joined
 * with name, e.g. "RSDK-INIT".
 */
public class PTLog {
    private static String sTag = "RSDK";

    public static void init(String tag) {
        sTag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(sTag + "-" + tag);
    }

    public static void d(String msg) {
        Log.d(sTag, msg);
    }

    public static class Logger {
        private final String mTag;

        Logger(String tag) {
            mTag = tag;
        }

        public void d(String msg) {
            Log.d(mTag, msg);
        }

        public void e(String msg) {
            Log.e(mTag, msg);
        }

        public void e(String msg, Throwable e) {
            Log.e(mTag, msg, e);
        }
    }
}

// Stand-in for Bugly's CrashReport: runs the strategy's callback on a crash or a reported exception and keeps the report (no upload, no process kill).
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrashReport {
    /** Every report since the class loaded; tests clear it. */
    public static final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    private static boolean started;
    private static UserStrategy strategy;
    private static Throwable testCrash;

    public static class Report {
        public final int type;
        public final String message;
        public final String stack;
        public final Map<String, String> extra;

        Report(int type, String message, String stack, Map<String, String> extra) {
            this.type = type;
            this.message = message;
            this.stack = stack;
            this.extra = extra;
        }
    }

    public static class UserStrategy {
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public UserStrategy setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;
        public static final int CRASHTYPE_JAVA_CATCH = 1;

        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler previous;

        Handler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (e != testCrash) {
                report(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, e);
            }
            if (previous != null) {
                previous.uncaughtException(t, e);
            } else {
                System.err.print("Exception in thread \"" + t.getName() + "\" ");
                e.printStackTrace();
            }
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        initCrashReport(context, appId, isDebug, null);
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        Log.d("CrashReport", "init appId=" + appId + " debug=" + isDebug);
        strategy = userStrategy;
        started = true;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof Handler)) {
            Thread.setDefaultUncaughtExceptionHandler(new Handler(current));
        }
    }

    public static void testJavaCrash() {
        RuntimeException crash = new RuntimeException("test Java crash");
        report(CrashHandleCallback.CRASHTYPE_JAVA_CRASH, crash);
        testCrash = crash;
        throw crash;
    }

    public static void postCatchedException(Throwable e) {
        report(CrashHandleCallback.CRASHTYPE_JAVA_CATCH, e);
    }

    private static void report(int type, Throwable e) {
        UserStrategy s;
        synchronized (CrashReport.class) {
            if (!started) {
                Log.w("CrashReport", "not started, report dropped: " + e);
                return;
            }
            s = strategy;
        }
        String stack = Log.getStackTraceString(e);
        Map<String, String> extra = null;
        // Only onCrashHandleStart is asked for extra data; onCrashHandleStart2GetExtraDatas is
        // never called here, whereas real Bugly also calls it and attaches the returned bytes to
        // the report.
        if (s != null && s.callback != null) {
            extra = s.callback.onCrashHandleStart(type, e.getClass().getName(), e.getMessage(), stack);
        }
        reports.add(new Report(type, e.getMessage(), stack, extra));
        Log.e("CrashReport", "report type " + type + " extra " + extra + "\n" + stack);
    }
}

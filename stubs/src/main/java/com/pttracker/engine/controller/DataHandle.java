// Stand-in for the PT tracker's DataHandle: logs each ad event (no upload).
package com.pttracker.engine.controller;

import android.util.Log;

public class DataHandle {
    public static void traceApplovinAds(String format, String network, String event) {
        Log.d("DataHandle", "traceApplovinAds " + format + " " + network + " " + event);
    }
}

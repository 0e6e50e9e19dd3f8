// Stand-in for the PT tracker's DataHandle: logs and records each ad event (no upload).
package com.pttracker.engine.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataHandle {
    /** {format, network, event} of each traceApplovinAds call. */
    public static final List<String[]> adEvents = Collections.synchronizedList(new ArrayList<String[]>());

    public static void traceApplovinAds(String format, String network, String event) {
        Log.d("DataHandle", "traceApplovinAds " + format + " " + network + " " + event);
        adEvents.add(new String[]{format, network, event});
    }
}

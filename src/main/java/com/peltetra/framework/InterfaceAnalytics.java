/*
 * The contract an analytics plug-in implements: plain events and events with string pairs, timed
 * begin/end pairs, errors, session start, stop and timing, debug and uncaught-exception switches,
 * and version and id queries.
 */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    void logEvent(String eventId);

    void logEvent(String eventId, Hashtable<String, String> events);

    void setDebugMode(boolean debug);

    void setSessionContinueMillis(int millis);

    void startSession();

    void stopSession();

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    void logError(String errorId, String message);

    void setCaptureUncaughtException(boolean enabled);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginId();
}

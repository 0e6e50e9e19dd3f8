package com.unity3d.player;

/**
 * Supplied by the game through SdkUtil.setProxy; its text is attached to crash reports.
 */
public interface SDKProxy {
    String OnCrashRetInfo();
}

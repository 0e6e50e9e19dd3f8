package com.peltetra.framework.cmd;

/**
 * Hears every asynchronous result: the command it answers, the plug-in's code as text, and info.
 */
public interface PlatformListener {
    void callback(String cmd, String code, String info);
}

package com.peltetra.framework.controller;

/**
 * Push start result: onSuccess, or onFail with a code (no push plug-in ships).
 */
public interface PushListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

package com.peltetra.framework.controller;

/**
 * Exit confirmed (user code 12); onFail when the user plug-in has no exit.
 */
public interface ExitListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

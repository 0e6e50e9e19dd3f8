package com.peltetra.framework.controller;

/**
 * Exit confirmed (user code 12).
 */
public interface ExitListener {
    void onSuccess(String message);
}

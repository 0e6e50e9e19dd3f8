package com.peltetra.framework.controller;

/**
 * Share result: onSuccess for code 23, onFail with the code (1 fail, 2 cancel).
 */
public interface ShareListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

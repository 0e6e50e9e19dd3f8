package com.peltetra.framework.controller;

/**
 * Init result: onSuccess for user code 0, onFail with the plug-in's code otherwise.
 */
public interface InitListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

package com.peltetra.framework.controller;

/**
 * Pay result: onSuccess for pay code 0, onFail with the pay code (1 to 4).
 */
public interface PayListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

package com.peltetra.framework.controller;

/**
 * Pay result: onSuccess for pay code 0, onFail with the pay code (1 to 4 failed; 5 and 6 the
 * IAP init ok or failed).
 */
public interface PayListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

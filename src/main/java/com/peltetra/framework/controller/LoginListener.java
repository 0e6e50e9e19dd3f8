package com.peltetra.framework.controller;

/**
 * Login result: onSuccess for user code 2 (message: the user JSON), onFail with the code (5 error, 6 cancel).
 */
public interface LoginListener {
    void onSuccess(String message);

    void onFail(String message, String code);
}

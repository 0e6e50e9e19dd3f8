package com.peltetra.framework.controller;

/**
 * Bind result (user code 22); the message is the result JSON.
 */
public interface BindAccountListener {
    void onSuccess(String message);
}

package com.peltetra.framework.controller;

/**
 * The player's own info JSON (social code 29).
 */
public interface GetMyInfoListener {
    void onSuccess(String message);
}

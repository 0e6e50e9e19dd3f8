package com.peltetra.framework.controller;

/**
 * The friends JSON (social code 26).
 */
public interface GetFriendsInfoListener {
    void onSuccess(String message);
}

package com.peltetra.framework.controller;

/**
 * Invite result (social code 24); the message is the result JSON.
 */
public interface InviteListener {
    void onSuccess(String message);
}

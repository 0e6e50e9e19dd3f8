/*
 * Outcome of an SDK step, given as a code and a message for success or failure.
 */
package com.peltetra.framework;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}

package com.peltetra.Util;

/**
 * Result of a WrapperUtil request, delivered on the main thread: the body of an HTTP 200 reply, or
 * onError for any other status or an IO failure.
 */
public interface SdkHttpListener {
    void onResponse(String body);

    void onError();
}

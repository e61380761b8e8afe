package com.seldanix.borrower.network;

import android.support.annotation.Nullable;

import okhttp3.Response;

/**
 * Outcome of a backend call, delivered on the main thread. onFailure gets the HTTP response when
 * the server answered with an error status, null when it could not be reached.
 */
public interface IOkHttpResult {
    void onSuccess(@Nullable String json);

    void onFailure(@Nullable Response response);
}

package com.lannotra.sdk.util;

/**
 * Generic listener for two outcomes: one success value or one failure reason.
 */
public interface Callback<D, R> {
    void onSuccess(D data);

    void onFailure(R reason);
}

/*
 * Runnable that, when run, passes the ErrorInfo captured at construction to callback.onFailure; it
 * is the failure counterpart of Dispatcher$1.
 */
package com.lannotra.sdk.util;

final class Dispatcher$2 implements Runnable {
    final Dispatcher dispatcher;
    final Callback callback;
    final Dispatcher.ErrorInfo error;

    Dispatcher$2(Dispatcher dispatcher, Callback callback, Dispatcher.ErrorInfo error) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        callback.onFailure(error);
    }
}

/*
 * Runnable that, when run, passes the result captured at construction to callback.onSuccess, so
 * delivery can be deferred or queued.
 */
package com.lannotra.sdk.util;

final class Dispatcher$1 implements Runnable {
    final Dispatcher dispatcher;
    final Callback callback;
    final Object result;

    Dispatcher$1(Dispatcher dispatcher, Callback callback, Object result) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onSuccess(result);
    }
}

/*
 * Runs each GET request on a new background thread and posts one result, success or failure, to
 * the main thread through a Handler. get and download share request and differ only in whether the
 * body is kept in memory as UTF-8 text or written to a file whose path is returned. The single
 * instance holds no state.
 */
package com.lannotra.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发起 HTTP 请求，并在主线程回调结果
 */
public class Dispatcher {
    private static Dispatcher instance;

    private Dispatcher() {

    }

    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * GET 请求，成功时回调响应体字符串
     */
    public void get(String url, Callback callback) {
        request(url, null, callback);
    }

    /**
     * 下载文件到 filePath，成功时回调 filePath
     */
    public void download(String url, String filePath, Callback callback) {
        request(url, filePath, callback);
    }

    /**
     * 后台发起 GET 请求：filePath 为 null 时回调响应体字符串，否则写入文件并回调 filePath
     */
    private void request(final String url, final String filePath, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, such as 204 or 404, becomes a failure; a 404
                    // gives the message "java.io.IOException: HTTP status 404".
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP status " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = filePath == null ? body : new FileOutputStream(filePath)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    result = new Dispatcher$1(Dispatcher.this, callback, filePath == null ? body.toString("UTF-8") : filePath);
                } catch (IOException e) {
                    result = new Dispatcher$2(Dispatcher.this, callback, new ErrorInfo(e.toString()));
                }
                // Posting from the worker means Callback methods run on the main thread, never on
                // the worker.
                new Handler(Looper.getMainLooper()).post(result);
            }
        }).start();
    }

    public static class ErrorInfo {
        /**
         * Holds e.toString(), so the text starts with the exception class name.
         */
        private final String message;

        ErrorInfo(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}

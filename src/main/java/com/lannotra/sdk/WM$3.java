/*
 * Callback that parses a JSON response string holding code and url, then forwards the outcome to a
 * wrapped Callback. Code 0 with a well-formed url calls onSuccess(url). A nonzero code, malformed
 * JSON or a malformed URL each calls onFailure with a message. A request failure arrives as a
 * Dispatcher.ErrorInfo, and only its message is forwarded.
 */
package com.lannotra.sdk;

import android.util.Log;

import com.lannotra.sdk.util.Callback;
import com.lannotra.sdk.util.Dispatcher;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class WM$3 implements Callback {
    final WM loader;
    final Callback callback;

    WM$3(WM loader, Callback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    /**
     * 请求错误
     * @param info 错误信息
     */
    @Override
    public final void onFailure(Object info) {
        Dispatcher.ErrorInfo errorInfo = (Dispatcher.ErrorInfo) info;
        Log.e(WM.TAG, "Obtain 5miao site url failed. Reason: " +
                errorInfo.getMessage());
        callback.onFailure(errorInfo.getMessage());
    }

    @Override
    public final void onSuccess(Object response) {
        String errorMessage = null;
        JSONObject obj;
        try {
            obj = new JSONObject((String) response);
            int code = obj.getInt("code");
            if (code == 0) {
                // 校验 URL 格式
                new URL(obj.getString("url"));
                callback.onSuccess(obj.getString("url"));
                // Returning here skips the error log and the onFailure call below.
                return;
            }
            errorMessage = "Server error. code: " + code;
        } catch (JSONException e) {
            errorMessage = "Server response data format error.";
        } catch (MalformedURLException e) {
            errorMessage = "Server response url format error.";
        }
        Log.e(WM.TAG, "Obtain 5miao site url failed. Reason: " +
                errorMessage);
        callback.onFailure(errorMessage);
    }
}

package com.lannotra.sdk.util;

import android.util.Log;

/**
 * Logs only when Log.isLoggable allows the tag at that level; suppressed calls write nothing and
 * return 0.
 */
public final class SafeLog {
    /**
     * 警告
     *
     * @param tag 调试的标记
     * @param message 消息内容
     */
    public static int warn(final String tag, final String message) {
        if(Log.isLoggable(tag, Log.WARN)) return Log.w(tag, message);
        return 0;
    }

    /**
     * 错误
     *
     * @param tag 调试的标记
     * @param message 消息内容
     */
    public static int error(final String tag, final String message) {
        if(Log.isLoggable(tag, Log.ERROR)) return Log.e(tag, message);
        return 0;
    }
}

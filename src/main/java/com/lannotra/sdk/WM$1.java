package com.lannotra.sdk;

import com.lannotra.sdk.prefs.SdkPrefs;
import com.lannotra.sdk.util.Callback;
import com.lannotra.sdk.util.SafeLog;

/**
 * 处理弹幕站 URL 的获取结果
 */
final class WM$1 implements Callback {
    final WM loader;

    WM$1(WM loader) {
        this.loader = loader;
    }

    /**
     * 获取弹幕站 URL 失败
     * @param reason 失败原因
     */
    @Override
    public final void onFailure(Object reason) {
        // Failure only logs a warning, so any previously saved site URL stays in prefs.
        SafeLog.warn(WM.TAG, "Obtain site url failed. Reason: " +
                reason);
    }

    /**
     * 获取弹幕站 URL 成功
     * @param siteUrl 弹幕站 URL
     */
    @Override
    public final void onSuccess(Object siteUrl) {
        // The URL must be a String, or the cast throws.
        SdkPrefs.getInstance()
                .saveSiteUrl((String) siteUrl);
    }
}

/*
 * Callback that receives a site URL string, saves it in SdkPrefs, loads it into the held WebView
 * and, 3000 ms later on the main looper, clears that WebView's history. On failure it logs a
 * warning and shows a long toast using the loader's context.
 */
package com.lannotra.sdk;

import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.lannotra.sdk.prefs.SdkPrefs;
import com.lannotra.sdk.util.Callback;
import com.lannotra.sdk.util.SafeLog;

/**
 * 获取弹幕站 URL 后在 WebView 中载入
 */
final class WM$2 implements Callback {
    final WM loader;
    final WebView webView;

    WM$2(WM loader, final WebView webView) {
        this.loader = loader;
        this.webView = webView;
    }

    /**
     * 获取弹幕站 URL 失败
     * @param reason 失败原因
     */
    @Override
    public final void onFailure(Object reason) {
        SafeLog.warn(WM.TAG, "Obtain site url failed. Reason: " +
                reason);
        Toast.makeText(loader.context, "获取弹幕站URL失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 获取弹幕站 URL 成功
     * @param siteUrl 弹幕站 URL
     */
    @Override
    public final void onSuccess(Object siteUrl) {
        // Saved before loading, so the URL is kept even if the page load fails.
        SdkPrefs.getInstance().saveSiteUrl((String) siteUrl);
        webView.loadUrl((String) siteUrl);
        // 延迟清除首次载入页面产生的历史记录
        new Handler(loader.context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 3000);
    }
}

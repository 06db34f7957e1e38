/*
 * Saves the channel, asks the server at apiUrl for the site URL as soon as it is built, and loads
 * that URL into a WebView on request. The constructor and loadSite both go through obtainSiteUrl,
 * whose answer arrives later on the main thread; loadSite asks again only when no URL is saved.
 */
package com.lannotra.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lannotra.sdk.prefs.SdkPrefs;
import com.lannotra.sdk.util.Callback;
import com.lannotra.sdk.util.Dispatcher;

/**
 * SDK 入口：保存渠道，获取并载入弹幕站
 */
public class WM {
    static final String TAG = "WM";
    final Context context;
    final IThirdParty thirdParty;
    private final String apiUrl;

    /**
     * @param apiUrl 获取弹幕站 URL 的接口地址
     * @param thirdParty 渠道实现，为 null 时使用 {@link DefaultThirdParty}
     */
    public WM(Context context, String apiUrl, String channel, IThirdParty thirdParty) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.thirdParty = thirdParty == null ? new DefaultThirdParty() : thirdParty;
        // SdkPrefs must be initialised before the channel is saved and before obtainSiteUrl reads
        // it back.
        SdkPrefs.getInstance().init(context);
        SdkPrefs.getInstance().saveChannel(channel);
        obtainSiteUrl(new WM$1(this));
    }

    /**
     * 向服务器获取弹幕站 URL
     */
    private void obtainSiteUrl(Callback callback) {
        SdkPrefs prefs = SdkPrefs.getInstance();
        Dispatcher.getInstance().get(apiUrl + "?channel=" + Uri.encode(prefs.getChannel())
                + "&installation_id=" + Uri.encode(prefs.getInstallationId()), new WM$3(this, callback));
    }

    /**
     * 在 WebView 中载入弹幕站，未保存 URL 时先向服务器获取
     */
    public void loadSite(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl, since a WebView exposes a new interface only to pages loaded
        // afterwards.
        webView.addJavascriptInterface(new WMJavascriptInterface(this, webView), "WM");
        String siteUrl = SdkPrefs.getInstance().getSiteUrl();
        if (TextUtils.isEmpty(siteUrl)) {
            obtainSiteUrl(new WM$2(this, webView));
        } else {
            webView.loadUrl(siteUrl);
        }
    }
}

/*
 * Exposes methods to the loaded page for pinning a game shortcut and for the channel's login,
 * profile and share features, which are forwarded to wm.thirdParty or wm.context. Shortcut
 * creation is asynchronous: addGameShortcut downloads the icon through Dispatcher and passes the
 * icon path, callback names, name and game URL to WMJavascriptInterface$6. The package-private
 * helpers below build the icon, intent and result text and report to the page through
 * invokeCallback.
 */
package com.lannotra.sdk;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lannotra.sdk.util.Dispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供网页调用的 JavaScript 接口：游戏快捷方式与渠道功能
 */
public class WMJavascriptInterface {
    private final WM wm;
    private final WebView webView;

    public WMJavascriptInterface(WM wm, WebView webView) {
        this.wm = wm;
        this.webView = webView;
    }

    /**
     * 下载游戏图标并添加桌面快捷方式，结果通过 callbackName 回调网页
     */
    @JavascriptInterface
    public void addGameShortcut(String name, String iconUrl, String gameUrl, String callbackName, String callbackSign) {
        // A random UUID name keeps concurrent downloads from writing the same cache file.
        String iconPath = new File(wm.context.getCacheDir(), UUID.randomUUID().toString()).getPath();
        Dispatcher.getInstance().download(iconUrl, iconPath,
                new WMJavascriptInterface$6(this, iconPath, callbackName, callbackSign, name, gameUrl));
    }

    /**
     * 在 WebView 中执行 callbackName("callbackSign", result)
     */
    void invokeCallback(String callbackName, String callbackSign, String result) {
        // Only callbackSign is quoted; callbackName and result are inserted as code, so result
        // must already be a JavaScript expression. For example, "done", "s1" and
        // buildResult("SUCCESS", "Add game shortcut success.") run
        // done("s1",{"status":"SUCCESS","message":"Add game shortcut success."}).
        webView.evaluateJavascript(callbackName + "(" + JSONObject.quote(callbackSign) + "," + result + ")", null);
    }

    static String buildResult(String status, String message) {
        // JSONObject.quote escapes quotes and backslashes, so any message yields a valid object
        // literal.
        return "{\"status\":" + JSONObject.quote(status) + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    static void deleteFile(String path) {
        new File(path).delete();
    }

    Icon createIcon(Bitmap bitmap) {
        return Icon.createWithBitmap(bitmap);
    }

    Intent createIntent(String gameUrl) {
        Intent intent = wm.thirdParty.getWebViewActivityIntent();
        if (intent == null) {
            intent = new Intent();
        }
        // ShortcutInfo.Builder.setIntent rejects an intent without an action, so ACTION_VIEW is
        // always set; any action or data the channel's intent had is replaced.
        return intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(gameUrl));
    }

    void installShortcut(String name, Icon icon, Intent intent) {
        // The name is both the shortcut id and its label, so two shortcuts with the same name
        // share an id.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(wm.context, name)
                .setShortLabel(name).setIcon(icon).setIntent(intent).build();
        wm.context.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut, null);
    }

    @JavascriptInterface
    public boolean isLoginSupported() {
        return wm.thirdParty.isLoginSupported();
    }

    @JavascriptInterface
    public void login() {
        wm.thirdParty.login();
    }

    /**
     * @return 渠道用户信息的 JSON 字符串
     */
    @JavascriptInterface
    public String getProfile() {
        Bundle profile = wm.thirdParty.getProfile();
        Map<String, Object> values = new HashMap<>();
        for (String key : profile.keySet()) {
            values.put(key, profile.get(key));
        }
        return new JSONObject(values).toString();
    }

    /**
     * @param params 分享参数的 JSON 对象字符串，不是 JSON 时返回 {@code false}
     */
    @JavascriptInterface
    public boolean share(String params) {
        Bundle bundle = new Bundle();
        try {
            JSONObject obj = new JSONObject(params);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns numbers, booleans and nested values into text; a JSON array or
                // malformed text throws JSONException, and false is returned before
                // thirdParty.share runs.
                bundle.putString(key, obj.getString(key));
            }
        } catch (JSONException e) {
            return false;
        }
        return wm.thirdParty.share(bundle);
    }
}

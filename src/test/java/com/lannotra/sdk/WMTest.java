/*
 * Robolectric tests that drive the SDK against a local HttpServer whose responses come from
 * routes, keyed by request path. A test sets routes or calls answer(), starts work that makes
 * Dispatcher request on a background thread, then calls deliver() to run the posted result on the
 * main looper. Only then does it assert on SdkPrefs, the WebView shadow, toasts or pinned
 * shortcuts. bridge() combines start-up and loadSite to get the page's interface.
 */
package com.lannotra.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.lannotra.sdk.prefs.SdkPrefs;
import com.lannotra.sdk.util.Callback;
import com.lannotra.sdk.util.SafeLog;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WMTest {
    /**
     * Filled on the test thread before requests run; an unknown path gets 404 with no body.
     */
    private final Map<String, byte[]> routes = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private String api;
    /**
     * Written on the server's thread and read by the test, hence volatile; holds the decoded query
     * of the latest request.
     */
    private volatile String query;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query = exchange.getRequestURI().getQuery();
                byte[] body = routes.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        api = base + "/site-url";
        // Every test starts with a successful site-URL answer.
        answer(0);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(int code) {
        routes.put("/site-url", ("{\"code\":" + code + ",\"url\":\"" + base + "/demo/\"}").getBytes());
    }

    /**
     * 等待后台请求把结果投递到主线程，然后执行它
     */
    private static void deliver() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Polls up to 500 times 10 ms, about 5 seconds, while nothing is queued, then runs what
        // the background thread posted; it stops waiting at the first posted task.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    /**
     * 启动 SDK 并载入弹幕站，返回网页可调用的接口
     */
    private WMJavascriptInterface bridge(WebView webView, IThirdParty thirdParty) throws Exception {
        WM wm = new WM(app, api, "demo", thirdParty);
        // Delivering the constructor's request first saves the site URL, so loadSite loads it at
        // once without a second request.
        deliver();
        wm.loadSite(webView);
        return (WMJavascriptInterface) shadowOf(webView).getJavascriptInterface("WM");
    }

    @Test
    public void startSavesSiteUrlWithChannelAndInstallationId() throws Exception {
        new WM(app, api, "demo", null);
        deliver();
        assertEquals(base + "/demo/", SdkPrefs.getInstance().getSiteUrl());
        // getQuery returns the decoded query, so this matches the installation id as stored rather
        // than as URL-encoded.
        assertEquals("channel=demo&installation_id=" + SdkPrefs.getInstance().getInstallationId(), query);
    }

    @Test
    public void siteUrlErrorsKeepSavedUrl() throws Exception {
        final List<Object> reasons = new ArrayList<>();
        // Built with a null WM to test response parsing alone: each malformed body must reach
        // onFailure with its own message.
        WM$3 parser = new WM$3(null, new Callback() {
            @Override
            public void onSuccess(Object data) {
                fail();
            }

            @Override
            public void onFailure(Object reason) {
                reasons.add(reason);
            }
        });
        parser.onSuccess("{\"code\":3}");
        parser.onSuccess("<html>");
        parser.onSuccess("{\"code\":0,\"url\":\"demo\"}");
        assertEquals(Arrays.asList("Server error. code: 3", "Server response data format error.",
                "Server response url format error."), reasons);

        SdkPrefs.getInstance().init(app);
        SdkPrefs.getInstance().saveSiteUrl("http://saved/");
        // The request to port 1 is expected to fail, and a failure must leave the saved URL
        // untouched.
        new WM(app, "http://127.0.0.1:1/site-url", "demo", null);
        deliver();
        assertEquals("http://saved/", SdkPrefs.getInstance().getSiteUrl());
    }

    @Test
    public void loadSiteLoadsAnsweredUrlOrToastsFailure() throws Exception {
        // A non-zero code makes the constructor's request fail, so no URL is saved and loadSite
        // must ask again.
        answer(3);
        WM wm = new WM(app, api, "demo", null);
        deliver();
        WebView webView = new WebView(app);
        wm.loadSite(webView);
        deliver();
        assertEquals("获取弹幕站URL失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // With a good answer, the same loadSite call now loads and saves the URL.
        answer(0);
        wm.loadSite(webView);
        deliver();
        assertEquals(base + "/demo/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(base + "/demo/", SdkPrefs.getInstance().getSiteUrl());
    }

    @Test
    public void gameShortcutFromPage() throws Exception {
        // Makes Robolectric reject bytes that are not an image, so /bad.png reaches the
        // illegal-format result.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8×8 PNG, so the first icon decodes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        routes.put("/icon.png", png.toByteArray());
        routes.put("/bad.png", "no image".getBytes());
        WebView webView = new WebView(app);
        WMJavascriptInterface js = bridge(webView, null);

        js.addGameShortcut("Tetris", base + "/icon.png", "http://game/1", "done", "s1");
        deliver();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        ShortcutInfo shortcut = pinned.get(0);
        assertEquals("Tetris", shortcut.getShortLabel());
        assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
        assertEquals("http://game/1", shortcut.getIntent().getDataString());
        assertEquals("done(\"s1\",{\"status\":\"SUCCESS\",\"message\":\"Add game shortcut success.\"})",
                shadowOf(webView).getLastEvaluatedJavascript());

        js.addGameShortcut("Bad", base + "/bad.png", "http://game/2", "done", "s2");
        deliver();
        assertEquals("done(\"s2\",{\"status\":\"FAILED\",\"message\":\"Illegal picture format.\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
        js.addGameShortcut("Gone", base + "/gone.png", "http://game/3", "done", "s3");
        deliver();
        assertEquals("done(\"s3\",{\"status\":\"FAILED\",\"message\":\"Obtain game icon failed.\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(1, pinned.size());
        // Downloaded icons must be deleted after success, bad data and a 404 alike.
        assertEquals(0, app.getCacheDir().list().length);
        // A null third party falls back to DefaultThirdParty, which is expected to report no
        // login.
        assertFalse(js.isLoginSupported());
    }

    @Test
    public void channelFromPage() throws Exception {
        final Bundle shared = new Bundle();
        final Bundle profile = new Bundle();
        profile.putString("name", "Ann");
        // A DefaultThirdParty subclass records login and share calls into shared and returns a
        // fixed profile.
        WMJavascriptInterface js = bridge(new WebView(app), new DefaultThirdParty() {
            @Override
            public void login() {
                shared.putBoolean("login", true);
            }

            @Override
            public Bundle getProfile() {
                return profile;
            }

            @Override
            public boolean share(Bundle params) {
                shared.putAll(params);
                return true;
            }
        });
        js.login();
        assertTrue(js.share("{\"title\":\"hi\"}"));
        // Text that is not JSON returns false before thirdParty.share runs, so shared keeps only
        // title.
        assertFalse(js.share("no json"));
        assertTrue(shared.getBoolean("login"));
        assertEquals("hi", shared.getString("title"));
        assertEquals("{\"name\":\"Ann\"}", js.getProfile());
    }

    @Test
    public void prefsAndSafeLog() {
        SdkPrefs prefs = SdkPrefs.getInstance();
        prefs.init(app);
        // The installation id must be stable across calls.
        assertEquals(prefs.getInstallationId(), prefs.getInstallationId());
        prefs.saveSiteUrl("http://site/");
        prefs.clearSiteUrl();
        assertEquals("", prefs.getSiteUrl());

        // Only ERROR and above are loggable for the tag, so the warning is expected to be dropped
        // and the error to be the first entry.
        ShadowLog.setLoggable(WM.TAG, Log.ERROR);
        SafeLog.warn(WM.TAG, "hidden");
        SafeLog.error(WM.TAG, "shown");
        assertEquals("shown", ShadowLog.getLogsForTag(WM.TAG).get(0).msg);
    }
}

/*
 * Process-wide singleton that wraps a private SharedPreferences file holding an installation id, a
 * site URL and a channel string. init must run before any getter or setter, because prefs stays
 * null until then. Every write uses commit, so it is synchronous and finishes before the method
 * returns.
 */
package com.lannotra.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class SdkPrefs {
    private static SdkPrefs instance;
    private Context context;
    private SharedPreferences prefs;

    private SdkPrefs() {

    }

    public static SdkPrefs getInstance() {
        if (instance == null) {
            synchronized (SdkPrefs.class) {
                if (instance == null) {
                    instance = new SdkPrefs();
                }
            }
        }
        return instance;
    }

    public final void init(Context con) {
        // Keeps the application context, so an Activity passed in is not held by the singleton.
        context = con.getApplicationContext();
        prefs = context.getSharedPreferences("5miao-sdk.prefs", Context.MODE_PRIVATE);
    }

    public final String getInstallationId() {
        String id = prefs.getString("installation-id", "");
        // A missing key and an empty value both count as absent. The id is generated on the first
        // call and saved, and later calls return the stored id.
        if(TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("installation-id", id);
            editor.commit();
        }
        return id;
    }

    public final String getSiteUrl() {
        return prefs.getString("site-url", "");
    }

    public final void saveSiteUrl(String url) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("site-url", url);
        editor.commit();
    }

    public final void clearSiteUrl() {
        prefs.edit().remove("site-url").commit();
    }

    public final String getChannel() {
        return prefs.getString("channel", "");
    }

    public final void saveChannel(String channel) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("channel", channel);
        editor.commit();
    }
}

/*
 * Callback that finishes adding a game shortcut once the icon has been fetched. On success it
 * decodes the image at iconPath and installs a shortcut named name, with an intent built from
 * gameUrl. It reports SUCCESS or FAILED to the page through invokeCallback with callbackName and
 * callbackSign. If fetching the icon fails, it reports FAILED. In every path the icon file is
 * deleted afterwards.
 */
package com.lannotra.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotra.sdk.util.Callback;

final class WMJavascriptInterface$6 implements Callback {
    final WMJavascriptInterface jsInterface;
    final String iconPath;
    final String callbackName;
    final String callbackSign;
    final String name;
    final String gameUrl;

    WMJavascriptInterface$6(WMJavascriptInterface jsInterface, String iconPath, String callbackName, String callbackSign, String name, String gameUrl) {
        this.jsInterface = jsInterface;
        this.iconPath = iconPath;
        this.callbackName = callbackName;
        this.callbackSign = callbackSign;
        this.name = name;
        this.gameUrl = gameUrl;
    }

    @Override
    public final void onFailure(Object reason) {
        jsInterface.invokeCallback(callbackName, callbackSign,
                WMJavascriptInterface.buildResult("FAILED", "Obtain game icon failed."));
        WMJavascriptInterface.deleteFile(iconPath);
    }

    @Override
    public final void onSuccess(Object filePath) {
        // This decodes iconPath, not the filePath argument, which is ignored.
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        // decodeFile returns null when the file is missing or is not a decodable image.
        if (bitmap == null) {
            jsInterface.invokeCallback(callbackName,callbackSign,
                    WMJavascriptInterface.buildResult("FAILED", "Illegal picture format."));
        } else {
            jsInterface.installShortcut(name, jsInterface.createIcon(bitmap), jsInterface.createIntent(gameUrl));
            jsInterface.invokeCallback(callbackName,callbackSign,
                    WMJavascriptInterface.buildResult("SUCCESS", "Add game shortcut success."));
        }
        WMJavascriptInterface.deleteFile(iconPath);
    }
}

/*
 * Replaces parseResult for tests. It also returns null for RESULT_OK when the intent is null or
 * has no data, which is how a camera capture returns in DownloadsAndUploadsTest. Clip data is
 * never read, so multiple picks give only the first uri.
 */
package com.zenmenex.vinylapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider, whose statics parse a file chooser's result; this parses
 * it as the WebView does for one picked file: the result's data, or null when cancelled.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}

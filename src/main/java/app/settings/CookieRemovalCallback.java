/*
 * Shared callback for the remove-all-cookies result: true is logged as info and false as an error,
 * both under the webview tag.
 */
package app.settings;

import android.util.Log;
import android.webkit.ValueCallback;

public final class CookieRemovalCallback implements ValueCallback<Boolean> {
    public static final CookieRemovalCallback instance = new CookieRemovalCallback();

    @Override
    public final void onReceiveValue(Boolean value) {
        if (value) {
            Log.i("webview", "All cookies removed.");
        } else {
            Log.e("webview", "Failed to remove all cookies.");
        }
    }
}

/*
 * Shared callback that accepts a string result and discards it, for calls that require a callback.
 */
package app.script;

import android.webkit.ValueCallback;

public final class IgnoringResultCallback implements ValueCallback<String> {
    public static final IgnoringResultCallback instance = new IgnoringResultCallback();

    @Override
    public final void onReceiveValue(String value) {
    }
}

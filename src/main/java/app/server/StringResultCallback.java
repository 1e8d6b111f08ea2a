/*
 * Forwards a string result from a ValueCallback to an optional one-argument function, passing the
 * value through unchanged, null included.
 */
package app.server;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class StringResultCallback implements ValueCallback<String> {
    public final Function1 callback;

    public StringResultCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(String value) {
        // A null callback is allowed and skipped.
        if (callback != null) {
            callback.invoke(value);
        }
    }
}

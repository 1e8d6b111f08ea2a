package app.server;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class StringResultCallback implements ValueCallback {
    public final Function1 callback;

    public StringResultCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Function1 callback = this.callback;
        String returnString = (String) value;
        // A null callback is allowed and skipped; the String cast still runs before the check.
        if (callback != null) {
            callback.invoke(returnString);
        }
    }
}

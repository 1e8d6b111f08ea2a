/*
 * Turns page calls into listener calls. The profile call parses its JSON into a Profile on the
 * calling thread, and then both methods post the listener call to a Handler on the main looper.
 * The listener therefore runs on the main thread, in the order the calls were posted.
 */
package app.server

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The object the page reaches as AndroidJS. The WebView calls it off the main thread, so each call
 * is posted to the main thread before it reaches the listener.
 */
class JavascriptBridge(private val listener: BridgeListener) {

    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun vinylProfileChanged(jsonProfile: String) {
        // Parsing happens before the post, so malformed JSON throws JSONException on the calling
        // thread and the listener is not called.
        val profile = Profile(JSONObject(jsonProfile))
        handler.post(ActionRunnable { listener.onProfileUpdated(profile) })
    }

    @JavascriptInterface
    fun vinylOpenSettings() {
        handler.post(ActionRunnable { listener.onClosed() })
    }
}

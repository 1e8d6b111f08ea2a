/*
 * Drives the app's WebView by loading pages and routes, tracking whether the current load was
 * started by the app, and passing page, error, download and profile events to an optional
 * WebViewListener. Loads go through loadPage, which raises the appRequested flag. The inner
 * PageClient reports events to the listener only while that flag is set, and lowers it on the
 * first error or on finish. As a BridgeListener it copies auth and session cookies from the
 * WebView cookie jar into the SessionManager, or deletes them. As a DownloadListener it queues
 * downloads and records their ids with the receiver.
 */
package app.script

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import app.server.Bridge
import app.server.BridgeListener
import app.server.Profile
import app.server.ServerUrlParts
import app.session.Preferences
import app.session.SessionManager
import app.webview.download.DownloadHelper
import java.net.HttpCookie

/**
 * Callbacks from the bridge, the WebView and its PageClient all arrive here; webView must be
 * assigned before any method that touches it is called.
 */
class WebController(val preferences: Preferences, val cookieStore: SessionManager,
                    val downloadReceiver: DownloadCompleteReceiver)
    : BridgeListener, DownloadListener {

    /**
     * Assigned from outside after construction; goHome, loadPage, reload and onDownloadStart throw
     * UninitializedPropertyAccessException if it is still unassigned.
     */
    lateinit var webView: WebView

    /**
     * Every event is forwarded through a null-checked call, so with no listener the events are
     * only logged.
     */
    var listener: WebViewListener? = null

    // Set while a load requested by the app itself is in progress.
    private var appRequested = false

    var bridge: Bridge? = null

    // The server's url parts; the root is the cookie url and the base of routes.
    val serverUrlParts: ServerUrlParts
        get() = getBaseProfile()

    /**
     * Forwards the bridge closing straight to the listener; no state is reset here.
     */
    override fun onClosed() {
        listener?.onClosed()
    }

    /**
     * An active profile copies cookies into the session store, and any other profile clears both
     * stored cookies; in either case the listener hears of the profile only after the cookie work.
     */
    override fun onProfileUpdated(profile: Profile) {

        if (profile.active) {

            Log.i("webview", "Storing vinyl cookies.")

            // The cookie url comes from the base url parts, not from the profile passed in.
            val cookieHeaderUrl = getBaseProfile().uri.toString()

            if (cookieHeaderUrl == null) {
                Log.i("webview", "No cookie url so can't store vinyl cookies.")
            }
            else {
                val baseAuthName = "Vinyl.Auth"
                val baseSessionName = "Vinyl.Session"

                // Cookie names may carry the url path: with path segments a and b the accepted
                // names become Vinyl.a_b.Auth and Vinyl.a_b.Session, and with no path segments
                // only the plain names can match.
                val pathQualifier = joinPathSegments(getBaseProfile())

                val qualifiedAuthName = if (pathQualifier == null) "Vinyl.Auth" else "Vinyl.${pathQualifier}.Auth"

                val sessionPathQualifier = joinPathSegments(getBaseProfile())

                val qualifiedSessionName = if (sessionPathQualifier == null) "Vinyl.Session" else "Vinyl.${sessionPathQualifier}.Session"

                // getCookie returns every cookie for the url as one header string of name=value
                // pairs separated by semicolons, or null when there are none.
                val cookiesInHeader = CookieManager.getInstance().getCookie(cookieHeaderUrl)

                if (cookiesInHeader != null) {

                    var gotAuthCookie = false
                    var gotSessionCookie = false

                    // Each piece is one name=value pair, possibly with surrounding spaces; that
                    // unparsed piece is what gets stored.
                    val cookies = cookiesInHeader.split(";")

                    for (cookie in cookies) {

                        // Any piece that does not parse to exactly one cookie is skipped.
                        val parsedSingleCookie = try {
                            HttpCookie.parse(cookie)
                        } catch (e: IllegalArgumentException) {
                            continue
                        }

                        if (parsedSingleCookie.count() != 1) {
                            continue
                        }

                        val parsedCookie = parsedSingleCookie[0]

                        // The first cookie carrying either the plain or the path-qualified name
                        // wins, and later matches of the same kind are ignored.
                        if (!gotAuthCookie) {
                            if (parsedCookie.name == baseAuthName) {
                                Log.d("webview", "Auth cookie to be stored: ${parsedCookie.name}")
                                cookieStore.storeCookie("Vinyl.Auth.Value", cookie)
                                gotAuthCookie = true
                            }
                            else if (parsedCookie.name == qualifiedAuthName) {
                                Log.d("webview", "Auth cookie to be stored: ${parsedCookie.name}")
                                cookieStore.storeCookie("Vinyl.Auth.Value", cookie)
                                gotAuthCookie = true
                            }
                        }

                        if (!gotSessionCookie) {
                            if (parsedCookie.name == baseSessionName) {
                                Log.d("webview", "Session cookie to be stored: ${parsedCookie.name}")
                                cookieStore.storeCookie("Vinyl.Session.Value", cookie)
                                gotSessionCookie = true
                            }
                            else if (parsedCookie.name == qualifiedSessionName) {
                                Log.d("webview", "Session cookie to be stored: ${parsedCookie.name}")
                                cookieStore.storeCookie("Vinyl.Session.Value", cookie)
                                gotSessionCookie = true
                            }
                        }

                        if (gotAuthCookie && gotSessionCookie) {
                            break // We've got what we need.
                        }
                    }

                } else {
                    Log.e("webview", "Can't store vinyl cookies as there is no cookie header for url $cookieHeaderUrl")
                }
            }

            // Only logged; the active branch still goes on to the listener call.
            if (profile.externalUserId == null) {
                Log.w("notification", "External user id is null. Can't update OneSignal.")
            }
        }

        else {
            Log.i("webview", "Deleting vinyl cookies.")
            cookieStore.deleteAuthCookie()
            cookieStore.deleteSessionCookie()
        }

        listener?.onProfileUpdated(profile)
    }

    /**
     * Each call reloads settings and builds a new ServerUrlParts from the fixed app url with no
     * second value.
     */
    internal fun getBaseProfile(): ServerUrlParts {

        fun generateDefaultServerUrlParts(preferences: Preferences): ServerUrlParts {
            preferences.loadSettings()
            return ServerUrlParts("https://app-dev.example/app/Mobile%20App", null)
        }

        return generateDefaultServerUrlParts(preferences)
    }

    /**
     * Joins the uri's path segments with underscores, so segments x and y give x_y; returns null
     * rather than an empty string when the path has none.
     */
    fun joinPathSegments(urlParts: ServerUrlParts): String? {
        val pathSegments = urlParts.uri.pathSegments
        val count = pathSegments.size
        if (count == 0)
            return null
        else
            return pathSegments.joinToString("_")
    }

    /**
     * Clears back and forward history, then loads the fixed app url through loadPage so the load
     * is tracked as app-requested.
     */
    fun goHome() {
        preferences.loadSettings()
        webView.clearHistory()
        loadPage("https://app-dev.example/app/Mobile%20App")
    }

    /**
     * The flag is raised before loadUrl so PageClient's callbacks for this load see it; the
     * listener is told of the request once the load has been started.
     */
    fun loadPage(url: String) {
        appRequested = true
        webView.loadUrl(url)
        listener?.onPageReloadRequested()
    }

    /**
     * Loads the route under the server's root, as WebViewFragment does for a queued notification.
     */
    fun loadRoute(route: String) {
        // appendEncodedPath adds the route without escaping it, so the route must already be
        // url-encoded; a route a/b ends up as the root followed by /a/b.
        loadPage(serverUrlParts.rootUri.buildUpon().appendEncodedPath(route).toString())
    }

    /**
     * Goes through loadPage rather than WebView.reload so the reload is tracked as app-requested;
     * if no page has loaded yet, nothing happens.
     */
    fun reload() {
        val url = webView.url
        if (url == null) {
            Log.e("webview", "Reload current page using load url - url is null.")
            return
        }
        loadPage(url)
    }

    /**
     * A missing DownloadManager or url ends the method after a log, with nothing queued and no
     * listener call.
     */
    override fun onDownloadStart(url: String?,
                                 userAgent: String?,
                                 contentDisposition: String?,
                                 mimetype: String?,
                                 contentLength: Long) {

        val context = webView.context
        val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?

        if (downloadManager == null) {
            Log.e("webview", "Download manager is null.")
            return
        }

        if (url == null) {
            Log.e("webview", "Url is null.")
            return
        }

        preferences.loadSettings()

        val downloadId = DownloadHelper.enqueueDownload(
                downloadManager,
                url,
                "https://app-dev.example/app/Mobile%20App",
                userAgent,
                true,
                contentDisposition,
                mimetype)

        // -1 is taken to mean nothing was queued, so the id is not recorded and the listener is
        // not told.
        if (downloadId == -1L) {
            return
        }

        // The id is added to the receiver's pending ids before the listener hears of the start.
        downloadReceiver.pendingDownloadIds.add(downloadId)

        listener?.onDownloadStarted()

    }

    /**
     * WebView client whose callbacks read and clear the controller's appRequested flag, so only
     * loads started through loadPage are reported to the listener.
     */
    inner class PageClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            Log.d("webview", "onPageStarted($url) ${appRequested}.")

            // Page starts from links the user follows are only logged.
            if (appRequested){
                listener?.onPageLoadStarted()
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            Log.d("webview",
                    "onReceivedError(): appRequested(${appRequested}) description(${error?.description}) code(${error?.errorCode}).")

            // Clearing the flag on the first error means later errors and the following
            // onPageFinished are not reported for this load; WebView also calls this for failing
            // subresources, which end tracking the same way.
            if (appRequested) {
                appRequested = false
                listener?.onPageError(request, error)
            }
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)

            Log.d("webview",
                    "onReceivedHttpError: appRequested(${appRequested}) status(${errorResponse?.statusCode}) toString(${errorResponse?.toString()})")

            // An HTTP error status during an app-requested load, including one for a subresource,
            // ends tracking and is passed on only once.
            if (appRequested) {
                appRequested = false
                listener?.onHttpError(request, errorResponse)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            Log.d("webview", "onPageFinished($url) ${appRequested}.")

            // Defines the page hooks vinylProfileChanged, which JSON-encodes its argument, and
            // vinylOpenSettings; both call through the page's AndroidJS object. They are injected
            // after every finished page because each new document starts without them.
            val js = """
window.vinylProfileChanged = function(vinylProfile) {
    var jsonProfile = JSON.stringify(vinylProfile);
    AndroidJS.vinylProfileChanged(jsonProfile);
};

window.vinylOpenSettings = function() {
    AndroidJS.vinylOpenSettings();
}
"""
            view.evaluateJavascript(js, IgnoringResultCallback.instance)

            // The listener hears of the finish before the flag is cleared.
            if (appRequested) {
                listener?.onPageLoadFinished()
                appRequested = false
            }
        }

        /**
         * Returning false lets the WebView load the url itself; returning true cancels the load
         * because the app has handled it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            if (request == null) {
                return false
            }

            val urlString = request.url.toString()

            // http and https urls stay in the WebView.
            if (URLUtil.isNetworkUrl(urlString)) {
                return false
            }

            // Phone, mail and sms links go to the listener and never load in the WebView.
            if (urlString.startsWith("tel:")
                    || urlString.startsWith("mailto:")
                    || urlString.startsWith("sms:")) {

                listener?.onUrlIntercepted(urlString)

                return true
            }

            if (urlString.startsWith("intent://")) {

                val intent = try {
                    Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                } catch (e: Exception) {
                    Log.d("webview", "Can't parse intent: $urlString")
                    return false
                }
                // Adding the browsable category and clearing component and selector means the url
                // can only reach activities that accept browsable intents, not a component it
                // names directly.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null

                val context = view?.context

                if (context != null) {

                    val packageManager = context.packageManager

                    if (packageManager != null) {
                        if (intent.resolveActivity(packageManager) != null) {
                            ContextCompat.startActivity(context, intent, null)
                        } else {
                            // When no activity matches, the code falls back to launching the
                            // package named in the intent; with no package or no launch intent,
                            // the WebView handles the url.
                            val packageName = intent.`package` ?: return false
                            val packageIntent = packageManager.getLaunchIntentForPackage(packageName) ?: run {
                                Log.d("webview", "Can't resolve intent: $urlString")
                                return false
                            }
                            ContextCompat.startActivity(context, packageIntent, null)
                        }

                        // Reached after either start, so the WebView load is cancelled.
                        return true
                    }

                }

                // With no context or package manager, the WebView is left to try the url.
                return false
            }

            // Any other scheme gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

}

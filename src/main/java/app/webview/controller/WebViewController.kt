/*
 * Sits between the web client and a screen-level WebViewListener and relays page, error, download
 * and close events to it. It builds the download receiver and the WebController bridge that uses
 * that receiver, and takes the shared NotificationRouter. Profile updates choose between showing
 * main content and the offline state. Notification routes are loaded through the bridge. Every
 * relay does nothing while listener is null.
 */
package app.webview.controller

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.script.DownloadCompleteReceiver
import app.script.NotificationListener
import app.script.NotificationMessage
import app.script.NotificationRouter
import app.script.WebController
import app.script.WebViewListener as WebViewClientListener
import app.server.Profile
import app.session.SessionManager
import app.settings.SettingsViewModel

// Forwards web view and notification events to its listener.
class WebViewController(private val viewModel: SettingsViewModel) : WebViewClientListener, NotificationListener {
    /**
     * The screen that receives relayed events; events that arrive while this is null are dropped.
     */
    var listener: WebViewListener? = null
    var profile: Profile? = null
    var downloadReceiver: DownloadCompleteReceiver
    @JvmField
    var urlBridge: WebController
    var notificationRouter: NotificationRouter

    override fun onDownloadStarted() {
        listener?.onDownloadStarted()
    }

    override fun onClosed() = this.listener?.onClose() ?: Unit

    /**
     * A reload request is reported to the listener as a page start.
     */
    override fun onPageReloadRequested() {
        this.listener?.onPageStarted()
    }

    override fun onProfileUpdated(profile: Profile) {
        if (profile.isOnline) {
            this.listener?.showMainContent()
        } else {
            this.listener?.showOfflineState()
        }

        // The profile is stored only after the listener has been told which state to show.
        this.profile = profile
    }

    override fun onNotification(notification: NotificationMessage) {
        Log.i("notification", "WebViewController handling notification with route: ${notification.route}.")

        if (notification.route.isEmpty()) {
            // An empty route reloads the current page.
            urlBridge.webView.reload()
        } else {
            // Non-empty routes are loaded through the bridge instead of being reported to the
            // listener.
            urlBridge.loadRoute(notification.route)
        }
    }

    override fun onUrlIntercepted(url: String) {
        this.listener?.onUrlChanged(url)
    }

    override fun onHttpError(request: WebResourceRequest?, response: WebResourceResponse?) {
        // Only the response's toString reaches the listener, or null when there is no response.
        this.listener?.onHttpError(response?.toString())
    }

    override fun onPageError(request: WebResourceRequest?, error: WebResourceError?) {
        this.listener?.onError(error?.toString())
    }

    override fun onPageLoadFinished() {
        this.listener?.onPageFinished()
    }

    override fun onPageLoadStarted() {
        this.listener?.onPageStarted()
    }

    init {
        // The receiver is created before urlBridge because the bridge's constructor takes it.
        this.downloadReceiver = DownloadCompleteReceiver()

        this.urlBridge = WebController(viewModel.settings, SessionManager.instance, downloadReceiver)

        // Holds the process-wide router, which queues messages while it has no listener.
        this.notificationRouter = NotificationRouter.instance
    }
}

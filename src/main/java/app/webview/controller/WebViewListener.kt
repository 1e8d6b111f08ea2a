package app.webview.controller

import android.content.Context

/**
 * Receives page, error and connectivity events from WebViewController. The implementer supplies
 * the context.
 */
interface WebViewListener {
    fun getContext(): Context?

    fun onResourceReceived(resource: String?)
    fun onError(error: String?)
    fun onUrlChanged(url: String)
    fun onPageFinished()
    fun onPageStarted()
    fun onClose()
    fun onReady()

    fun showOfflineState()
    fun showMainContent()
}

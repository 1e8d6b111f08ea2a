/*
 * Callbacks a screen implements to receive page, error, download and connectivity events from
 * WebViewController, plus the context it runs in.
 */
package app.webview.controller

import android.content.Context

interface WebViewListener {
    fun getContext(): Context?

    fun onHttpError(response: String?)
    fun onError(error: String?)
    fun onUrlChanged(url: String)
    fun onPageStarted()
    fun onPageFinished()
    fun onClose()
    fun onDownloadStarted()

    fun showOfflineState()
    fun showMainContent()
}

/*
 * Callbacks through which WebController reports page loads, load and HTTP errors, intercepted
 * phone, mail and sms urls, downloads, reload requests, profile updates and bridge closing.
 */
package app.script

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.server.Profile

interface WebViewListener {

    fun onUrlIntercepted(url: String)
    fun onHttpError(request: WebResourceRequest?, response: WebResourceResponse?)
    fun onPageLoadStarted()
    fun onDownloadStarted()
    fun onPageError(request: WebResourceRequest?, error: WebResourceError?)
    fun onPageLoadFinished()
    fun onPageReloadRequested()
    fun onProfileUpdated(profile: Profile)
    fun onClosed()

}

/*
 * Wraps a WebView as a Bridge and exposes the view it was given.
 */
package app.server

import android.webkit.WebView

class WebViewBridge(val webView: WebView) : Bridge

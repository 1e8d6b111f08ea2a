package app.settings2

import androidx.activity.OnBackPressedCallback
import com.zenmenex.vinylapp.views.WebViewFragment

/**
 * Back-press handler: if the WebView has history, it steps back one page; else the press goes on.
 */
class WebBackCallback(val fragment: WebViewFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        val viewController = this.fragment.viewController
        val webController = viewController.urlBridge
        val webView = webController.webView
        // With no history the press is passed on with this callback disabled, which is enabled
        // again afterwards.
        if (webView.canGoBack()) {
            webController.webView.goBack()
            return
        }
        callback.isEnabled = false
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        callback.isEnabled = true
    }
}

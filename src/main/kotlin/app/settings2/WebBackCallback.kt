package app.settings2

import androidx.activity.OnBackPressedCallback
import com.zenmenex.vinylapp.views.WebViewFragment

/**
 * Back-press handler: if the WebView has history, it steps back one page.
 */
class WebBackCallback(val fragment: WebViewFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        val viewController = this.fragment.viewController
        val webController = viewController.urlBridge
        val webView = webController.webView
        // With no history it returns without navigating; nothing here disables the callback.
        if (webView.canGoBack()) {
            webController.webView.goBack()
            return
        }
    }
}

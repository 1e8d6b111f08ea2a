/*
 * Shows the server's web app in a single WebView that lives as long as the retained fragment. It
 * links that WebView to a WebViewController built from the activity-scoped SettingsViewModel.
 * onViewCreated creates and configures the web view and restores the auth and session cookies on
 * first use only, then reattaches it to each new view and activity. onStart makes this fragment
 * the controller's listener and registers the download receiver. It also carries out the
 * cache-clear, home and reload flags from the view model, and opens the oldest queued notification
 * route. onStop undoes the listeners and the receiver. The controller reports page progress,
 * errors, external URLs and downloads back through the WebViewListener methods.
 */
package com.zenmenex.vinylapp.views

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.script.MainChromeClient
import app.server.JavascriptBridge
import app.server.WebViewBridge
import app.settings.SettingsViewModel
import app.settings2.DownloadMenuItemListener
import app.settings2.SettingsImageClickListener
import app.settings2.WebBackCallback
import app.settings2.WebDialogHomeListener
import app.settings2.WebDialogRetryListener
import app.settings2.WebDialogSettingsListener
import app.webview.controller.WebViewController
import app.webview.controller.WebViewListener
import com.daringduck.adventureapp.R

/**
 * A simple [Fragment] subclass.
 */
class WebViewFragment : Fragment(), WebViewListener {

    /**
     * Holds one-shot request flags that onStart reads and resets.
     */
    lateinit var viewModel : SettingsViewModel

    lateinit var webView : WebView
    private lateinit var progressBar : ProgressBar
    private lateinit var settingsImage : ImageView
    /**
     * Created once in onCreate and kept with the retained fragment, so its bridge, router and
     * receiver outlive view recreation.
     */
    lateinit var viewController : WebViewController

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Keep this fragment (and its web view) across configuration changes.
        retainInstance = true

        val model : SettingsViewModel by activityViewModels()
        this.viewModel = model
        this.viewController = WebViewController(this.viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Must be set before onStart, which calls onPageFinished and so touches the progress bar.
        this.progressBar = view.findViewById(R.id.progressBar)
        this.settingsImage = view.findViewById(R.id.imgSettings)
        this.settingsImage.setOnClickListener(SettingsImageClickListener(this))

        // With the fragment retained, later views find the field already set and reuse the same
        // web view with its loaded page and history.
        if (!::webView.isInitialized) {
            // The wrapper lets the base context be swapped for the current activity each time a
            // view is created.
            this.webView = WebView(MutableContextWrapper(requireContext()))

            val controller = this.viewController
            val bridge = controller.urlBridge
            // The bridge needs its web view before onStart calls reload, goHome or loadPage
            // through it.
            bridge.webView = webView

            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Page scripts reach the JavascriptBridge through the global name AndroidJS.
            webView.addJavascriptInterface(JavascriptBridge(bridge), "AndroidJS")

            val webClient = bridge.PageClient()
            webView.webViewClient = webClient
            webView.settings.mediaPlaybackRequiresUserGesture = false

            // Tag our user agent so the server can see we're in the app.
            val userAgent = webView.settings.userAgentString
            // The contains check stops the suffix from being appended twice, for example
            // "Mozilla/5.0 ..." becomes "Mozilla/5.0 .../Vinyl Native App".
            if (!userAgent.contains("Vinyl Native App")) {
                webView.settings.userAgentString = "$userAgent/Vinyl Native App"
            }
            webView.setDownloadListener(bridge)
            controller.urlBridge.bridge = WebViewBridge(webView)

            // Put the stored auth and session cookies into the web view's cookie manager.
            Log.i("webview", "Restoring vinyl cookies.")
            // Both cookies are set against the server's root URI string.
            val cookieUrl = controller.urlBridge.serverUrlParts.rootUri.toString()
            if (cookieUrl == null) {
                Log.i("webview", "No cookie url so can't restore vinyl cookies.")
            }

            val auth = controller.urlBridge.cookieStore.preferences.getString("Vinyl.Auth.Value", null)
            if (auth == null) {
                Log.i("webview", "No auth cookie to restore.")
            }
            else {
                CookieManager.getInstance().setCookie(cookieUrl, auth)
                Log.i("webview", "Restored auth cookie.")
                // The session cookie is restored only after an auth cookie exists. With auth
                // stored and no session stored, exactly one cookie is set.
                val session = controller.urlBridge.cookieStore.preferences.getString("Vinyl.Session.Value", null)
                if (session == null) {
                    Log.i("webview", "No session cookie to restore.")
                }
                else {
                    CookieManager.getInstance().setCookie(cookieUrl, session)
                    Log.i("webview", "Restored session cookie.")
                }
            }
        }

        // Each view hands the web view and its chrome client the current activity, so a retained
        // web view keeps no destroyed one. The hosting activity must be MainActivity. Any other
        // host throws ClassCastException here.
        (webView.context as MutableContextWrapper).baseContext = requireActivity()
        // A new chrome client is built per view so it holds the current MainActivity.
        webView.webChromeClient = MainChromeClient(requireActivity() as MainActivity)

        val container = view as ViewGroup
        // Inserted at index 0 so the web view is the first child, and the progress bar and
        // settings image draw over it.
        container.addView(webView, 0)
        webView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        // Long-presses on the web view reach onCreateContextMenu below.
        this.webView.setOnCreateContextMenuListener(this)

        val callback = WebBackCallback(this)
        // The callback is tied to this view's lifecycle, so the dispatcher drops it when the view
        // is destroyed.
        val customCallback = requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true, callback)
        // Enabled from the start, so back presses go to WebBackCallback while this view exists.
        customCallback.isEnabled = true
    }

    override fun onStart() {
        super.onStart()

        val controller = this.viewController
        // Controller callbacks reach this fragment only between onStart and onStop. The call after
        // it starts with the progress bar hidden.
        controller.listener = this
        onPageFinished()

        val bridge = controller.urlBridge
        bridge.listener = controller
        controller.notificationRouter.listener = controller

        // Hook into download manager.
        val receiver = controller.downloadReceiver
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered on every start and unregistered in onStop, so the receiver is active only
        // while the fragment is started.
        context?.registerReceiver(receiver, filter)

        // Each flag is reset before it is acted on, so a request runs once. All three can apply in
        // one start, in this order.
        if (this.viewModel.cacheClearRequested) {
            this.viewModel.cacheClearRequested = false

            // Clears the cache, including disk files. It then reloads the current page, or goes
            // home when no page has been loaded.
            bridge.webView.clearCache(true)

            if (bridge.webView.url != null) {
                bridge.reload()
            }
            else {
                bridge.goHome()
            }
        }
        if (this.viewModel.goHomeRequested) {
            this.viewModel.goHomeRequested = false
            bridge.goHome()
        }
        if (this.viewModel.reloadRequested) {
            this.viewModel.reloadRequested = false
            bridge.webView.reload()
        }

        val currentUrl = bridge.webView.url
        // A web view with no URL yet, as on first start, loads the home page.
        if (currentUrl == null || currentUrl.isEmpty()) {
            bridge.goHome()
        }

        // Load a notification if we've got one.
        if (controller.notificationRouter.pendingMessages.size != 0) {

            Log.d("notification", "Notification in queue - handling.")
            // Only the head of the queue is opened, and the rest are dropped. Example: a route of
            // "orders/7" is appended to the root URI as encoded path segments, without being
            // encoded again.
            val notification = controller.notificationRouter.pendingMessages.poll()!!
            controller.notificationRouter.pendingMessages.clear()

            val route = notification.route
            if (route.isNotEmpty()) {
                val url = bridge.serverUrlParts.rootUri.buildUpon().appendEncodedPath(route).toString()
                bridge.loadPage(url)
            }
        }
    }

    override fun onStop() {
        val controller = this.viewController
        // Listeners are cleared so the controller does not call into a stopped fragment.
        controller.urlBridge.listener = null
        controller.notificationRouter.listener = null
        val receiver = controller.downloadReceiver
        // The context comes from the listener, so it must be read before the listener is set to
        // null two lines below.
        val context = controller.listener?.getContext()
        context?.unregisterReceiver(receiver)
        controller.listener = null

        super.onStop()
    }

    override fun onDestroyView() {

        // Detach the retained web view from this fragment's view.
        val view = requireView()
        // The retained web view must lose its parent here, because addView in the next
        // onViewCreated throws if the child already has one.
        this.webView.setOnCreateContextMenuListener(null)
        val layout = view as ViewGroup
        layout.removeView(this.webView)

        super.onDestroyView()
    }

    override fun onUrlChanged(url: String) {

        // The URL opens in whichever app handles ACTION_VIEW. If none does, it is only logged.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("webview", "No app can open $url.")
        }
    }

    /**
     * Navigates from the web view to the settings screen.
     */
    override fun onClose() {
        // Navigate.
        val navController = findNavController()
        navController.navigate(WebViewFragmentDirections.actionWebViewFragmentToSettingsFragment())
    }

    /**
     * id is the message string resource. The settings, retry and home buttons each get a listener
     * holding this fragment.
     */
    private fun showLoadError(id: Int, url: String?) {

        // Show a retry/settings/home alert dialog.
        Log.e("networking", "Error loading resource: " + url)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.error_loading_title)
        builder.setMessage(id)

        builder.setNegativeButton(R.string.error_settings_button, WebDialogSettingsListener(this))
        builder.setNeutralButton(R.string.error_retry_button, WebDialogRetryListener(this))
        builder.setPositiveButton(R.string.error_home_button, WebDialogHomeListener(this))

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Also called from onStart to reset the bar when the fragment returns.
     */
    override fun onPageFinished() {
        // Hide the loading progress bar
        this.progressBar.visibility = View.INVISIBLE
    }

    override fun showOfflineState() {

    }

    /**
     * HTTP errors and general load errors use the same dialog and differ only in the message
     * resource.
     */
    override fun onHttpError(response: String?) {
        this.showLoadError(R.string.error_loading_http_resource, response)
    }

    override fun onError(url: String?) {
        this.showLoadError(R.string.error_loading_resource, url)
    }

    override fun onPageStarted() {
        // Show the loading progress bar
        this.progressBar.visibility = View.VISIBLE
    }

    override fun showMainContent() {

    }

    /**
     * Shown as a long toast with no further progress reporting here.
     */
    override fun onDownloadStarted() {
        Toast.makeText(context, R.string.downloading_file, Toast.LENGTH_LONG).show()
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        view: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        // The activity fills the menu first. The download item is added only when the long-pressed
        // element is an image or an image inside a link. For any other element, the menu stays as
        // the activity built it.
        requireActivity().onCreateContextMenu(menu, view, menuInfo)
        val result = this.webView.hitTestResult

        if (result.type != WebView.HitTestResult.IMAGE_TYPE &&
            result.type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return
        }

        menu.setHeaderTitle(R.string.webview_context_menu_download_title)
        menu.add(0, 1, 0, R.string.webview_context_menu_download_option)
            .setOnMenuItemClickListener(DownloadMenuItemListener(result, this))
    }
}

package com.zenmenex.vinylapp

import app.script.NotificationRouter
import com.zenmenex.vinylapp.views.WebViewFragment
import d.c.e2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class NotificationTest {
    @Before
    fun noWebViewYet() {
        // The router is the app's single instance; a web view of an earlier test may still hold it.
        NotificationRouter.instance.listener = null
        NotificationRouter.instance.pendingMessages.clear()
    }

    /**
     * A null string sends no additional data at all, which is not the same case as a JSON object
     * without a route.
     */
    private fun opened(data: String?) = e2.notificationOpened(data?.let { JSONObject(it) })

    @Test
    fun openedNotificationLoadsItsRouteInTheWebView() {
        val webView = shadowOf((launch().screen as WebViewFragment).webView)
        opened("""{"route": "orders/5"}""")
        assertEquals("https://app-dev.example/app/orders/5", webView.lastLoadedUrl)
    }

    @Test
    fun notificationOpenedBeforeTheWebViewStartsIsLoadedWhenItStarts() {
        opened("""{"route": "orders/6"}""")
        val webView = shadowOf((launch().screen as WebViewFragment).webView)
        assertEquals("https://app-dev.example/app/orders/6", webView.lastLoadedUrl)
        // No message is left pending, so the early notification was loaded once and is not kept to
        // be loaded again.
        assertEquals(0, NotificationRouter.instance.pendingMessages.size)
    }

    @Test
    fun notificationWithoutRouteOrDataLoadsNothing() {
        val webView = shadowOf((launch().screen as WebViewFragment).webView)
        opened("""{"route": ""}""")
        opened("""{"other": 1}""")
        opened(null)
        assertEquals(HOME, webView.lastLoadedUrl)
        assertEquals(0, NotificationRouter.instance.pendingMessages.size)
    }
}

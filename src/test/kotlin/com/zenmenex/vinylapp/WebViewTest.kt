/*
 * Drives WebViewFragment by calling its WebViewClient and its AndroidJS JavaScript interface by
 * hand, as a real WebView would, and reads the results from the Robolectric shadow: last url,
 * history, evaluated script and started activities. Each test launches anew, so fragment, web view
 * and bridge are new. SessionManager and CookieManager keep their state across a relaunch within
 * one test. The tests cover the home load and progress bar, session cookies following the page's
 * profile, opening settings, the error dialog, back handling and links for other apps.
 */
package com.zenmenex.vinylapp

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.widget.ProgressBar
import app.server.JavascriptBridge
import app.session.SessionManager
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.SettingsFragment
import com.zenmenex.vinylapp.views.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

const val HOME = "https://app-dev.example/app/Mobile%20App"

@RunWith(AppRunner::class)
class WebViewTest {
    private val activity = launch()
    private val fragment = activity.screen as WebViewFragment
    private val webView = fragment.webView
    private val shadow = shadowOf(webView)
    private val client = shadow.webViewClient
    /**
     * The bridge is the object registered under AndroidJS, the name that the injected script calls
     * back, as in AndroidJS.vinylProfileChanged(jsonProfile).
     */
    private val bridge = shadow.getJavascriptInterface("AndroidJS") as JavascriptBridge

    @Test
    fun homeLoadsInTheTaggedWebViewWithProgressWhileTheAppLoads() {
        assertEquals(HOME, shadow.lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith("/Vinyl Native App"))
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)

        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)!!
        assertEquals(View.VISIBLE, progress.visibility)
        // The progress bar is already visible from the first load. onPageStarted for home keeps
        // it, and onPageFinished hides it and injects the script that reports the profile through
        // the bridge.
        client.onPageStarted(webView, HOME, null)
        assertEquals(View.VISIBLE, progress.visibility)
        client.onPageFinished(webView, HOME)
        assertEquals(View.INVISIBLE, progress.visibility)
        assertTrue(shadow.lastEvaluatedJavascript.contains("AndroidJS.vinylProfileChanged(jsonProfile)"))

        // A navigation the page starts itself shows no progress.
        client.onPageStarted(webView, "https://app-dev.example/app/other", null)
        assertEquals(View.INVISIBLE, progress.visibility)
    }

    @Test
    fun activeProfileStoresTheCookiesANewStartRestoresThemAndAnInactiveOneDeletesThem() {
        val cookies = CookieManager.getInstance()
        // A cookie with no name-value form does not stop the scan.
        cookies.setCookie(HOME, "consent")
        cookies.setCookie(HOME, "Vinyl.Auth=a1")
        cookies.setCookie(HOME, "other=x")
        cookies.setCookie(HOME, "Vinyl.Session=s1")
        // The profile is active, so the Vinyl.Auth and Vinyl.Session pairs found among the page's
        // cookies are stored, and the other cookies are skipped. idle runs what the bridge queued
        // on the main looper.
        bridge.vinylProfileChanged("""{"active": true, "isOnline": true, "authenticated": true, "externalUserId": "u1"}""")
        idle()
        val store = SessionManager.instance.preferences
        assertEquals("Vinyl.Auth=a1", store.getString("Vinyl.Auth.Value", null)?.trim())
        assertEquals("Vinyl.Session=s1", store.getString("Vinyl.Session.Value", null)?.trim())
        assertTrue(fragment.viewController.profile!!.authenticated)

        // Emptying the cookie jar and launching again checks that a new start writes the stored
        // pairs back for the base url.
        cookies.removeAllCookies(null)
        val restarted = launch().screen as WebViewFragment
        val restored = cookies.getCookie("https://app-dev.example/app")
        assertTrue(restored.contains("Vinyl.Auth=a1") && restored.contains("Vinyl.Session=s1"))

        // An inactive profile reported through the new web view's bridge deletes both stored
        // values.
        shadowOf(restarted.webView).getJavascriptInterface("AndroidJS").let { it as JavascriptBridge }
            .vinylProfileChanged("""{"active": false, "isOnline": false}""")
        idle()
        assertNull(store.getString("Vinyl.Auth.Value", null))
        assertNull(store.getString("Vinyl.Session.Value", null))
    }

    @Test
    fun pageAndSettingsImageOpenSettings() {
        bridge.vinylOpenSettings()
        idle()
        assertTrue(activity.screen is SettingsFragment)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.screen is WebViewFragment)
        activity.findViewById<View>(R.id.imgSettings)!!.performClick()
        idle()
        assertTrue(activity.screen is SettingsFragment)
    }

    @Test
    fun failedAppLoadShowsTheDialogWhoseButtonsRetryGoHomeOrOpenSettings() {
        val page = "https://app-dev.example/app/page2"
        fun fail(): AlertDialog {
            client.onReceivedHttpError(webView, request(page), WebResourceResponse("text/html", "utf-8", 500, "Error", emptyMap(), null))
            return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        }
        // Loads page through the app's url bridge and records it in the shadow's history, so the
        // web view's current page is page2.
        fragment.viewController.urlBridge.loadPage(page)
        shadow.pushEntryToHistory(page)
        val dialog = fail()
        assertEquals(activity.getString(R.string.error_loading_http_resource), shadowOf(dialog).message)

        // The neutral button is Retry and loads page again. Positive goes home, and negative,
        // further down, opens settings.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(page, shadow.lastLoadedUrl)
        // Only a load the app asked for shows the dialog, so a new one means Retry loaded again.
        val again = fail()
        assertNotSame(dialog, again)
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(HOME, shadow.lastLoadedUrl)

        // A host lookup failure on the home load shows the general loading message instead of the
        // HTTP one.
        val networkError = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        client.onReceivedError(webView, request(HOME), networkError)
        val networkDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.error_loading_resource), shadowOf(networkDialog).message)
        networkDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.screen is SettingsFragment)
    }

    @Test
    fun errorOfALoadThePageStartedShowsNoDialog() {
        client.onPageFinished(webView, HOME)
        // The page has finished and earlier dialogs are cleared, so any dialog seen now could only
        // come from this 404 on a load the page started.
        ShadowAlertDialog.reset()
        client.onReceivedHttpError(webView, request(HOME), WebResourceResponse("text/html", "utf-8", 404, "Not found", emptyMap(), null))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun backStepsBackInTheWebViewHistoryAndWithNoneLeaves() {
        // A fresh web view has no history to go back to, so back finishes the activity. After two
        // history entries, back steps back once instead.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, shadow.goBackInvocations)
        assertTrue(activity.isFinishing)

        shadow.pushEntryToHistory("https://app-dev.example/app/a")
        shadow.pushEntryToHistory("https://app-dev.example/app/b")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
    }

    @Test
    fun phoneMailAndSmsLinksOpenElsewhereWebLinksStay() {
        // Each of these schemes goes to another app as an ACTION_VIEW intent for the full link.
        // Returning true keeps the web view from loading the link.
        for (link in listOf("tel:123", "mailto:a@b.example", "sms:123")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(link)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(link, started.dataString)
        }
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://elsewhere.example/")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // With no app for the link, the app stays up.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")))
    }

    @Test
    fun intentLinkOpensTheNamedPackageOnlyWhenItCanBeLaunched() {
        val link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"
        // While no such package is installed, both the full link and one without ;end are declined
        // and nothing starts. Returning false leaves the link to the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(link)))
        assertFalse(client.shouldOverrideUrlLoading(webView, request(link.removeSuffix(";end"))))
        assertNull(shadowOf(activity).nextStartedActivity)

        val launcher = ComponentName("com.example.scanner", "com.example.scanner.Main")
        val packages = shadowOf(activity.packageManager)
        // Registering a launcher activity for the package makes it launchable, so the same link is
        // now taken over and starts that activity.
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertTrue(client.shouldOverrideUrlLoading(webView, request(link)))
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
    }
}

/*
 * Exercises the settings list that the settings image opens over the web view. Each test opens
 * SettingsFragment while it is constructed. It then works the RecyclerView by adapter position,
 * answers dialogs by button, and reads the activity's SettingsViewModel, the latest toast and the
 * activities Robolectric records as started. Clearing the cache and signing out both set
 * cacheClearRequested, and the web view acts on that flag once it is shown again.
 */
package com.zenmenex.vinylapp

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionManager
import app.settings.SettingsViewModel
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.AboutFragment
import com.zenmenex.vinylapp.views.SettingsFragment
import com.zenmenex.vinylapp.views.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppRunner::class)
class SettingsTest {
    private val activity = launch()
    private val webView = (activity.screen as WebViewFragment).webView

    /**
     * Initialisers and init blocks run in the order they are written, so settings is open before
     * settings below reads activity.screen. Placing this block after that line would try to cast
     * the WebViewFragment, and the cast would fail.
     */
    init {
        activity.findViewById<View>(R.id.imgSettings)!!.performClick()
        idle()
    }

    private val settings = activity.screen as SettingsFragment
    /**
     * activityViewModels scopes the model to the activity, so this is the same instance that any
     * fragment of this activity gets the same way.
     */
    private val viewModel by settings.activityViewModels<SettingsViewModel>()

    private fun row(position: Int): View {
        val list = settings.requireView() as RecyclerView
        // Scrolling first lays out the row at position, so it has a view holder. A row off screen
        // has none, and the !! would fail.
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(position: Int) {
        row(position).performClick()
        idle()
    }

    private fun confirm(button: Int) {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    /**
     * nextStartedActivity also removes the intent from Robolectric's list, so each call reads the
     * next launch.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity.let { it.action to it.dataString }

    @Test
    fun listShowsHeadersAndActionsWithIconsAndAHeaderTapDoesNothing() {
        val texts = listOf("General", "About", "Server", "Legal", "Privacy policy", "Terms and conditions",
            "Advanced", "Clear cache", "Sign out")
        texts.forEachIndexed { position, text ->
            val view = row(position)
            assertEquals(text, view.findViewById<TextView>(R.id.content)!!.text)
            val icon = view.findViewById<ImageView>(R.id.imageView)
            // Positions 0, 3 and 6 are the headers General, Legal and Advanced, whose rows have no
            // image view. Every other row must show a drawable.
            assertEquals(position in listOf(0, 3, 6), icon == null)
            icon?.let { assertNotNull(it.drawable) }
        }
        tap(0)
        assertTrue(activity.screen is SettingsFragment)
        // No dialog has appeared during this test, so tapping a header neither navigates nor asks
        // anything.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aboutShowsTheVersionAndItsLinkOpensTheWebPage() {
        tap(1)
        assertTrue(activity.screen is AboutFragment)
        assertEquals("1.0.1 (9)", activity.findViewById<TextView>(R.id.txtVersion)!!.text)
        activity.findViewById<View>(R.id.txtLearnMore)!!.performClick()
        assertEquals(Intent.ACTION_VIEW to "https://customer.example/?page_id=997", opened())
    }

    @Test
    fun privacyPolicyAndTermsOpenTheirPages() {
        tap(4)
        assertEquals(Intent.ACTION_VIEW to "https://appmaker.example/?page_id=3", opened())
        tap(5)
        assertEquals(Intent.ACTION_VIEW to "https://appmaker.example/?page_id=1135", opened())
    }

    @Test
    fun clearCacheAsksFirstAndOnOkTheWebViewClearsItsCacheAndReloads() {
        tap(7)
        confirm(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(viewModel.cacheClearRequested)
        assertNull(ShadowToast.getTextOfLatestToast())

        tap(7)
        confirm(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.settings_cache_cleared_message), ShadowToast.getTextOfLatestToast())

        // The web view gets a current page: after back, it has cleared its cache and loaded page3
        // again rather than home.
        shadowOf(webView).pushEntryToHistory("https://app-dev.example/app/page3")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.screen is WebViewFragment)
        assertTrue(shadowOf(webView).wasClearCacheCalled())
        assertEquals("https://app-dev.example/app/page3", shadowOf(webView).lastLoadedUrl)
        // Once the web view has acted on the flag, it is reset.
        assertFalse(viewModel.cacheClearRequested)
    }

    @Test
    fun signOutAsksFirstAndOnOkForgetsTheSessionUserAndCookies() {
        val store = SessionManager.instance
        store.storeCookie("Vinyl.Auth.Value", "Vinyl.Auth=a1")
        store.storeCookie("Vinyl.Session.Value", "Vinyl.Session=s1")
        CookieManager.getInstance().setCookie(HOME, "Vinyl.Auth=a1")

        tap(8)
        confirm(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Vinyl.Auth=a1", store.preferences.getString("Vinyl.Auth.Value", null))

        tap(8)
        confirm(AlertDialog.BUTTON_POSITIVE)
        assertNull(store.preferences.getString("Vinyl.Auth.Value", null))
        assertNull(store.preferences.getString("Vinyl.Session.Value", null))
        assertFalse(CookieManager.getInstance().hasCookies())
        // Signing out also asks for a cache clear, which is left for the web view to carry out
        // when it is next shown.
        assertTrue(viewModel.cacheClearRequested)
        assertEquals(activity.getString(R.string.settings_signed_out_message), ShadowToast.getTextOfLatestToast())
    }
}

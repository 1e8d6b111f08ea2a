/*
 * Covers the route from launch to the first screen, and how the session store survives a new
 * VinylApp.onCreate. The welcomed flag that launch writes decides between WelcomeFragment and
 * WebViewFragment. Get started records the flag, so the welcome screen is shown only until the
 * user taps it. The last two tests store a cookie through SessionManager, run onCreate again, and
 * then check both the values read back and the raw encrypted_preferences file.
 */
package com.zenmenex.vinylapp

import android.content.Context
import app.session.SessionManager
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.WebViewFragment
import com.zenmenex.vinylapp.views.WelcomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication() as VinylApp

    @Test
    fun newUserIsWelcomedAndGetStartedOpensTheWebView() {
        val activity = launch(welcomed = false)
        assertTrue(activity.screen is WelcomeFragment)
        // The routing screen left the back stack.
        assertNull(activity.navHost.navController.previousBackStackEntry)

        activity.findViewById<android.view.View>(R.id.welcome_fragment_button_get_started)!!.performClick()
        idle()

        assertTrue(activity.screen is WebViewFragment)
        val settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertTrue(settings.getBoolean("hasUserBeenWelcomed", false))
    }

    @Test
    fun welcomedUserGoesStraightToTheWebView() {
        val activity = launch(welcomed = true)
        assertTrue(activity.screen is WebViewFragment)
        assertNull(activity.navHost.navController.previousBackStackEntry)
    }

    @Test
    fun sessionStoreIsEncryptedAndKeptWhenTheAppIsCreatedAgain() {
        SessionManager.instance.storeCookie("Vinyl.Auth.Value", "Vinyl.Auth=secret")
        app.onCreate()

        assertEquals("Vinyl.Auth=secret", SessionManager.instance.preferences.getString("Vinyl.Auth.Value", null))
        val raw = app.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE).all
        // Neither the key name nor the value appears in plain text in the file that
        // EncryptedSharedPreferences writes underneath.
        assertFalse(raw.keys.contains("Vinyl.Auth.Value"))
        assertFalse(raw.values.any { it.toString().contains("secret") })
    }

    @Test
    fun storeThatFailsToOpenIsDeletedAndOpenedAgain() {
        SessionManager.instance.storeCookie("Vinyl.Auth.Value", "Vinyl.Auth=secret")
        val raw = app.getSharedPreferences("encrypted_preferences", Context.MODE_PRIVATE)
        // EncryptedSharedPreferences keeps its key and value keysets under keys with this prefix.
        // Overwriting them makes the store impossible to open on the next onCreate.
        val keysets = raw.all.keys.filter { it.startsWith("__androidx_security_crypto") }
        raw.edit().apply { keysets.forEach { putString(it, "broken") } }.commit()

        app.onCreate()

        // The old cookie is gone, which shows that the broken store was thrown away rather than
        // read. The fresh store that replaced it still writes and reads new values.
        assertNull(SessionManager.instance.preferences.getString("Vinyl.Auth.Value", null))
        SessionManager.instance.storeCookie("Vinyl.Session.Value", "Vinyl.Session=1")
        assertEquals("Vinyl.Session=1", SessionManager.instance.preferences.getString("Vinyl.Session.Value", null))
    }
}

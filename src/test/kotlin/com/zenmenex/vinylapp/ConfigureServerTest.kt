/*
 * Drives the server-url screen end to end, with each test instance starting from a fresh launch.
 * The instance taps the settings icon and the row at adapter position 2 to reach
 * ConfigureServerFragment, then looks up its inputs. Tests type a url, click enter, and either
 * check the result at once or wait for the connection test to finish. Servers started in a test
 * are tracked and stopped afterwards.
 */
package com.zenmenex.vinylapp

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionManager
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.ConfigureServerFragment
import com.zenmenex.vinylapp.views.FindUrlFragment
import com.zenmenex.vinylapp.views.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ServerStandIn

@RunWith(AppRunner::class)
class ConfigureServerTest {
    private val activity = launch()

    /**
     * Must sit between activity and the view lookups, because Kotlin runs initializers in
     * declaration order. The fields below find the configure screen's views only after this
     * navigation has run. If the list has fewer than three rows, the !! on the row lookup fails.
     */
    init {
        activity.findViewById<View>(R.id.imgSettings)!!.performClick()
        idle()
        (activity.screen.requireView() as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
    }

    private val url = activity.findViewById<EditText>(R.id.configure_server_fragment_server_url_text)!!
    private val enter = activity.findViewById<Button>(R.id.configure_server_fragment_enter_button)!!
    private val error = activity.findViewById<TextView>(R.id.configure_server_fragment_error_text)!!
    private val progress = activity.findViewById<ProgressBar>(R.id.configure_server_fragment_progress_bar)!!
    private val servers = mutableListOf<ServerStandIn>()

    @After
    fun stopServers() = servers.forEach { it.stop() }

    /**
     * Records every server so stopServers shuts it down even when a test fails partway; the
     * arguments go to ServerStandIn unchanged.
     */
    private fun server(status: String, vararg apps: String) = ServerStandIn(status, *apps).also { servers.add(it) }

    private fun submit(text: String) {
        url.setText(text)
        enter.performClick()
    }

    /** Waits for the connection test's answer and gives the error it shows. */
    private fun answer(): String {
        // The url field is enabled again when a test ends, so waiting on it covers every outcome.
        // The other checks confirm the inputs are unlocked.
        idleUntil { url.isEnabled }
        assertTrue(enter.isEnabled)
        assertEquals(View.INVISIBLE, progress.visibility)
        return error.text.toString()
    }

    @Test
    fun emptyOrUnparsableUrlShowsItsErrorAndTypingHidesIt() {
        assertTrue(activity.screen is ConfigureServerFragment)
        submit("")
        // Read without idling, so the empty-url error must be shown synchronously by the click.
        assertEquals(activity.getString(R.string.error_url_empty), error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)
        url.setText("h")
        assertEquals(View.INVISIBLE, error.visibility)

        // Not empty but without a host, so the invalid-url message is expected and the field stays
        // editable.
        submit("http://")
        assertEquals(activity.getString(R.string.error_url_invalid), error.text.toString())
        assertTrue(url.isEnabled)
    }

    @Test
    fun reachableServerLocksTheInputsThenIsSavedAndSettingsShowAgain() {
        val serverUrl = server("OK", "Mobile App").baseUrl() + "/Mobile%20App"
        submit(serverUrl)
        // Checked right after the click, before any looper work runs, so the lock and progress
        // must be set synchronously.
        assertFalse(url.isEnabled || enter.isEnabled)
        assertEquals(View.VISIBLE, progress.visibility)

        idleUntil { activity.screen is SettingsFragment }
        assertEquals(serverUrl, SessionManager.instance.preferences.getString("serverUrl", null))
    }

    @Test
    fun eachFailureShowsItsMessageAndUnlocksTheInputs() {
        // A server stopped before the request refuses the connection.
        val stopped = server("OK", "Mobile App").apply { stop() }
        submit(stopped.baseUrl() + "/Mobile%20App")
        assertTrue(answer().startsWith("Server not found."))

        submit(server("MAINTENANCE", "Mobile App").baseUrl() + "/Mobile%20App")
        assertTrue(answer().startsWith("Server response invalid."))

        // A server started without app names, so the home-page check fails. After all three
        // failures nothing has been saved and the screen has not changed.
        submit(server("OK").baseUrl() + "/Mobile%20App")
        assertTrue(answer().startsWith("Home page is invalid."))
        assertTrue(activity.screen is ConfigureServerFragment)
        assertFalse(SessionManager.instance.preferences.contains("serverUrl"))
    }

    @Test
    fun findUrlHelpOpensItsPageAndTheTypedUrlIsStillThereOnReturn() {
        // Typed but not submitted, to show the text survives the trip to the help screen and back.
        url.setText("https://mine.example/app")
        activity.findViewById<View>(R.id.configure_server_fragment_find_url_text)!!.performClick()
        idle()
        assertTrue(activity.screen is FindUrlFragment)
        activity.findViewById<View>(R.id.find_url_fragment_need_help_text)!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://vendor.example/find-vinyl-server-url/", opened.dataString)

        // The url field is looked up again after going back, because the configure screen's view
        // may have been rebuilt.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val typed = activity.findViewById<EditText>(R.id.configure_server_fragment_server_url_text)!!
        assertEquals("https://mine.example/app", typed.text.toString())
    }
}

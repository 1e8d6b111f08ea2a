/*
 * Drives the app under Robolectric for the tests. launch clears two static caches that would
 * otherwise outlive a test, moves external storage under the Download folder's parent and writes
 * the welcomed flag. It then builds MainActivity and idles so that start-up navigation settles.
 * navHost and screen read the fragment now shown, and request builds a top-level GET for calling
 * WebViewClient callbacks by hand.
 */
package com.zenmenex.vinylapp

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until the condition holds, for answers that other threads deliver. */
fun idleUntil(condition: () -> Boolean) {
    // Waits at most ten seconds of wall time, checking every ten milliseconds. An answer that
    // lands after 35 ms passes on the first check after that, and one that never comes fails
    // through check with an IllegalStateException.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting." }
        Thread.sleep(10)
        idle()
    }
}

/** Launches the app's launcher activity, as a user who has (or has not) been welcomed. */
fun launch(welcomed: Boolean = true): MainActivity {
    // Lifecycle keeps the first Application it is given in a static factory; each test has its own.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    // FileProvider keeps its roots in a static map too, while each test has its own folders.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // As on a device, the public Download folder lies in the external storage folder.
    val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    ShadowEnvironment.setExternalStorageDirectory(download.parentFile!!.toPath())
    // commit writes synchronously rather than later like apply, so the activity built next already
    // reads this flag.
    RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        .edit().putBoolean("hasUserBeenWelcomed", welcomed).commit()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    return activity
}

val MainActivity.navHost
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

/**
 * NavHostFragment makes the fragment it shows the primary navigation fragment, and the !! fails if
 * nothing is shown yet.
 */
val MainActivity.screen: Fragment
    get() = navHost.childFragmentManager.primaryNavigationFragment!!

/**
 * Only the url varies; the rest is fixed as a user-gestured main-frame GET with no headers.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

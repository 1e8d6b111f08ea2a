/*
 * Builds MainActivity through Robolectric and runs the main looper until it is idle so navigation
 * settles. It names the screen from the NavHostFragment's primary child fragment. It then renders
 * the window's decor view into a bitmap and writes it as a PNG.
 */
package com.zenmenex.vinylapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start in its host: Android creates VinylApp, then launches MainActivity. Prints the
 * screen it reached and saves a screenshot to target/screenshot.png. Run with the README's start
 * command; the test run leaves it out.
 */
@RunWith(AppRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() drives the activity to resumed, but work posted to the main looper, such as
        // navigation, runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The primary navigation fragment is the destination currently shown; the !! fails the
        // test when none is set.
        val screen = host.childFragmentManager.primaryNavigationFragment!!.javaClass.simpleName
        println("Application: ${activity.application.javaClass.name}")
        println("Screen reached: $screen")

        val view = activity.window.decorView
        // NATIVE graphics mode lets draw() produce real pixels. The bitmap takes the decor view's
        // laid-out size, so an unlaid view with zero size would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless and ignores the quality of 100; the target directory must already exist
        // or opening the stream throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}

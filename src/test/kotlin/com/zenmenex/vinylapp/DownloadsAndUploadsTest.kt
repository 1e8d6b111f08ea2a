/*
 * Tests the web view fragment's download, upload and page-permission handling through Robolectric
 * shadows. Downloads start through the web view's download listener, are inspected on the shadow
 * DownloadManager, and finish through an ACTION_DOWNLOAD_COMPLETE broadcast. Uploads call
 * onShowFileChooser with fixed image-only params and feed results back through the shadow
 * activity; received records what the page got. Permission tests pass a PermissionRequest that
 * records grant or deny.
 */
package com.zenmenex.vinylapp

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.android.internal.view.menu.ContextMenuBuilder
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.MainActivity
import com.zenmenex.vinylapp.views.WebViewFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File

@RunWith(AppRunner::class)
class DownloadsAndUploadsTest {
    private val activity = launch()
    private val fragment = activity.screen as WebViewFragment
    private val webView = fragment.webView
    /**
     * The shadow download manager records each enqueued request, so the test can read the request
     * count and each request's headers by id.
     */
    private val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
    private val chrome = shadowOf(webView).webChromeClient

    /**
     * Calls the listener as the web view would, with user agent "agent", an attachment disposition
     * naming report.pdf, mime type application/pdf and length 10.
     */
    private fun download(url: String) =
        shadowOf(webView).downloadListener.onDownloadStart(url, "agent", "attachment; filename=\"report.pdf\"", "application/pdf", 10)

    /**
     * Turns the request's header pairs into a map; for duplicate names the last pair wins.
     */
    private fun headers(id: Long) = shadowOf(downloads.getRequest(id)).requestHeaders.associate { it.first to it.second }

    private fun completed(id: Long) {
        // idle() lets any receiver of the broadcast run before the test reads what was started.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
    }

    @Test
    fun pageDownloadIsQueuedWithTheServerCookieAndOpensThroughTheProviderWhenComplete() {
        // Set for the download's own host, so it should appear in the request's cookie header.
        CookieManager.getInstance().setCookie("https://app-dev.example/", "sid=1")
        download("https://app-dev.example/files/42")
        // single() fails unless exactly one download is pending.
        val id = fragment.viewController.downloadReceiver.pendingDownloadIds.single()
        val request = shadowOf(downloads.getRequest(id))
        assertEquals("sid=1", headers(id)["cookie"])
        assertEquals("agent", headers(id)["User-Agent"])
        assertEquals("report.pdf", request.title)
        // The name comes from the disposition header, not from the url's last segment "42".
        assertTrue(request.destination.toString().endsWith("/Download/report.pdf"))
        assertEquals(activity.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast())

        // An id that was never queued starts nothing, so only this fragment's own downloads are
        // opened.
        completed(999)
        assertNull(shadowOf(activity).nextStartedActivity)
        completed(id)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The finished file is offered as a content uri from the app's provider with read
        // permission granted, not as a file path.
        assertEquals("content://com.daringduck.adventureapp.provider/downloads/report.pdf", opened.dataString)
        assertTrue(opened.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A repeated broadcast for the same download is ignored.
        completed(id)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun downloadFromAnotherHostGoesWithoutTheCookieAndAnInvalidUrlQueuesNothing() {
        CookieManager.getInstance().setCookie("https://app-dev.example/", "sid=1")
        CookieManager.getInstance().setCookie("https://files.example/", "theirs=2")
        // No cookie header at all: neither the page host's cookie nor this host's own cookie goes
        // with it.
        download("https://files.example/report.pdf")
        val id = fragment.viewController.downloadReceiver.pendingDownloadIds.single()
        assertFalse(headers(id).containsKey("cookie"))

        ShadowToast.reset()
        // The count stays at the 1 from the download above, and no toast shows for the unparsable
        // url.
        download("not a url")
        assertEquals(1, downloads.requestCount)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun completedDownloadThatNoAppOpensGivesAToast() {
        download("https://app-dev.example/files/42")
        // checkActivities(true) makes startActivity throw when no activity matches, so the toast
        // shows that the failure was caught.
        shadowOf(activity.application).checkActivities(true)
        completed(fragment.viewController.downloadReceiver.pendingDownloadIds.single())
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No appropriate application detected"))
    }

    @Test
    fun longPressOnAnImageOffersADownloadThatIsQueued() {
        val menu = ContextMenuBuilder(activity)
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://app-dev.example/"))
        webView.createContextMenu(menu)
        // A link hit adds no menu entries; only an image hit offers the download entry.
        assertEquals(0, menu.size())

        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://app-dev.example/img/cat.png"))
        webView.createContextMenu(menu)
        assertEquals(activity.getString(R.string.webview_context_menu_download_option), menu.getItem(0).title)
        // Id 1 is the download entry built for the image; performing it enqueues the image's url.
        menu.performIdentifierAction(1, 0)
        assertEquals(1, downloads.requestCount)
        assertEquals(activity.getString(R.string.webview_context_menu_download_started), ShadowToast.getTextOfLatestToast())

        // Cleared so the menu is rebuilt for the unparsable image url, whose download gives the
        // failure toast.
        menu.clear()
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "not a url"))
        webView.createContextMenu(menu)
        menu.performIdentifierAction(1, 0)
        assertEquals(activity.getString(R.string.webview_context_menu_download_failed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The last value the page's callback received, including null for a cancelled pick.
     */
    private var received: Array<Uri>? = null
    private val callback = ValueCallback<Array<Uri>> { received = it }
    /**
     * A fixed single-file image request whose createIntent gives the GET_CONTENT picker.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    @Test
    fun fileInputWithTheCameraHeldOffersPickerAndCameraAndTheResultReachesThePage() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // With the camera permission held, the chooser starts at once. Its EXTRA_INTENT wraps the
        // picker and offers, as its initial intent, an image capture that writes to a provider
        // uri.
        assertTrue(chrome.onShowFileChooser(webView, callback, params))
        val started = shadowOf(activity).nextStartedActivityForResult
        val chooser = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertTrue(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString()
            .startsWith("content://com.daringduck.adventureapp.provider/pictures/JPEG_"))

        val picked = Uri.parse("content://media/external/images/1")
        // A picked file comes back as the result's data and reaches the page as a one-element
        // array.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), received)

        // A photo taken with the camera comes back as its file.
        chrome.onShowFileChooser(webView, callback, params)
        // Bytes are written to the photo path prepared for this capture. A RESULT_OK with no
        // intent then yields that file's file: uri.
        val photo = File(activity.photoPath!!).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(Uri.parse("file:${photo.path}")), received)

        chrome.onShowFileChooser(webView, callback, params)
        // A cancel passes null to the page, replacing the photo result from before.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(received)

        // After a rotation, the retained web view's chooser runs on the new activity.
        activity.recreate()
        idle()
        val rotated = fragment.requireActivity() as MainActivity
        assertNotSame(activity, rotated)
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, params)
        shadowOf(rotated).receiveResult(shadowOf(rotated).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), received)
    }

    @Test
    fun fileInputWithoutTheCameraAsksForItFirstThenOffersTheCameraOnlyIfGranted() {
        // One pass with the camera granted and one with it denied; the permission is not held at
        // the start of either.
        for (answer in listOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) {
            // Android takes one permission request at a time, so each answer has its own start.
            val activity = launch()
            val webView = (activity.screen as WebViewFragment).webView
            shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, params)
            val asked = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
            // The permission request shows up as a started activity with its request code; reading
            // it here leaves the chooser as the next started activity.
            assertEquals(asked.requestCode, shadowOf(activity).nextStartedActivityForResult.requestCode)

            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
            val offered = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // Granted offers the picker-and-camera chooser, and denied falls back to the plain
            // GET_CONTENT picker.
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, offered.action == Intent.ACTION_CHOOSER)
            assertEquals(answer == PackageManager.PERMISSION_DENIED, offered.action == Intent.ACTION_GET_CONTENT)
        }
    }

    /**
     * Records whether the chrome client granted, and with which resources, or denied; the origin
     * is the home page.
     */
    private class PagePermission(private val resource: String) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(HOME)
        override fun getResources() = arrayOf(resource)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun pagePermissionIsGrantedAtOnceWhenHeldElseAskedThenGrantedOrDenied() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val microphone = PagePermission(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        // With RECORD_AUDIO already held, the request is granted synchronously, with exactly the
        // resource that was asked for.
        chrome.onPermissionRequest(microphone)
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), microphone.granted)

        for (answer in listOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) {
            val activity = launch()
            val webView = (activity.screen as WebViewFragment).webView
            val camera = PagePermission(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
            shadowOf(webView).webChromeClient.onPermissionRequest(camera)
            val asked = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
            // Until the user answers, the page's request stays pending, neither granted nor
            // denied.
            assertTrue(camera.granted == null && !camera.denied)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
            // contentEquals is false while granted is null, so a denied run expects no grant at
            // all.
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, camera.granted.contentEquals(camera.resources))
            assertEquals(answer == PackageManager.PERMISSION_DENIED, camera.denied)
        }
    }
}

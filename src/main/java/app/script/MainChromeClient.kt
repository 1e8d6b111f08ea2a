/*
 * Answers a web view's requests for camera, microphone and file selection on behalf of
 * MainActivity, and keeps pending state on that activity. onPermissionRequest maps web audio and
 * video capture to Android permissions. It grants the request at once when all of them are held,
 * and otherwise stores it on the activity and asks the user. onShowFileChooser cancels any earlier
 * file callback and stores the new one. With camera permission it launches a chooser that combines
 * the page's picker with a camera capture into a new image file; without it, it asks for the
 * permission and keeps the prepared intents on the activity.
 */
package app.script

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.zenmenex.vinylapp.views.MainActivity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class MainChromeClient(private val mainActivity: MainActivity) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) {
            return
        }

        // Only audio and video capture have Android counterparts here; other resources add nothing
        // to this list.
        val permissions = mutableListOf<String>()
        request.resources.forEach { permission ->
            val androidPermission = when (permission) {
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                else -> null
            }

            if (androidPermission != null) {
                permissions.add(androidPermission)
            }
        }

        // For a request that names no capture resource, the method returns here without calling
        // grant or deny.
        if (permissions.isEmpty()) {
            return
        }

        val requestedResources = request.resources
        val missingPermissions = mutableListOf<String>()

        permissions.forEach { permission ->
            val result = mainActivity.checkSelfPermission(permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }

        if (missingPermissions.size == 0) {
            // The whole requested resource list is granted, not only the mapped entries.
            request.grant(requestedResources)
        } else {
            // Stored on the activity so it can be answered once the permission dialog returns
            // under webViewPermissionRequestCode.
            mainActivity.webViewPermissionRequests.add(request)
            mainActivity.requestPermissions(
                missingPermissions.toTypedArray(),
                mainActivity.webViewPermissionRequestCode
            )
        }
    }

    private fun createChooserIntent(fileChooserParams: FileChooserParams): Intent {
        // Create an image file first
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If the file cannot be created, the camera intent still goes out, but without
        // EXTRA_OUTPUT.
        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            // Error occurred while creating the File
        }

        if (photoFile != null) {
            val photoURI: Uri = FileProvider.getUriForFile(
                mainActivity,
                mainActivity.applicationContext.packageName + ".provider",
                photoFile
            )

            // With EXTRA_OUTPUT the camera app writes the full image to this file instead of
            // returning a thumbnail.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        }

        val gallerySelectionIntent: Intent = fileChooserParams.createIntent()
        val intentArray = arrayOf(takePictureIntent)

        // The page's own picker is the main intent, and the camera capture is offered as an extra
        // choice in the same chooser.
        return Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, gallerySelectionIntent)
            putExtra(Intent.EXTRA_TITLE, "File Chooser")
            putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Returns null, and so gives no output file, when the app-specific pictures directory is
        // unavailable, for example when external storage is not mounted.
        val storageDir: File = mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: return null

        // createTempFile inserts a random part between prefix and suffix, so two captures in the
        // same second still get distinct files.
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            // Remember the photo's path on the activity.
            mainActivity.photoPath = absolutePath
        }
    }

    override fun onShowFileChooser(webView: WebView?,
                                   filePathCallback: ValueCallback<Array<Uri>>?,
                                   fileChooserParams: FileChooserParams?): Boolean {
        // Returning false tells the web view that this client did not handle the chooser.
        if (fileChooserParams == null) {
            return false
        }

        // Only one callback is kept; answering the old one with null cancels it, so its page is
        // not left waiting.
        mainActivity.fileCallback?.let {
            // Cancel a previous request.
            it.onReceiveValue(null)
            mainActivity.fileCallback = null
        }

        // Set the new file callback for this invocation.
        mainActivity.fileCallback = filePathCallback

        // Camera permission decides between showing the chooser now and asking for the permission
        // first.
        if (ContextCompat.checkSelfPermission(webView!!.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mainActivity.startActivityForResult(
                Intent.createChooser(createChooserIntent(fileChooserParams), "Select images"),
                mainActivity.cameraRequestCode,
                null
            )
        } else {
            // Without the camera permission, request it and keep the chooser intents on the activity.
            ActivityCompat.requestPermissions(
                mainActivity,
                arrayOf(Manifest.permission.CAMERA),
                mainActivity.cameraPermissionRequestCode
            )

            // Both intents are kept so the chooser can be built after the permission answer; the
            // image file is created now in either case.
            mainActivity.cameraChooserIntent = createChooserIntent(fileChooserParams)
            mainActivity.galleryChooserIntent = fileChooserParams.createIntent()
        }

        // Returning true tells the web view that this client has taken filePathCallback, which is
        // now held on the activity.
        return true
    }
}

/*
 * Connects the web page's file-chooser and permission requests to Android activity results and
 * runtime permission results. Before a request starts, the pending state must be stored on these
 * public fields: fileCallback, photoPath, the two chooser intents, or a queued PermissionRequest.
 * onRequestPermissionsResult answers the oldest queued web permission request. For the camera
 * permission, it starts either the gallery chooser or the camera chooser, each with its own
 * request code. onActivityResult turns that chooser's result into a Uri array, hands it to
 * fileCallback once and then clears the pending state.
 */
package com.zenmenex.vinylapp.views

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.daringduck.adventureapp.R
import java.io.File

class MainActivity : AppCompatActivity() {

    /**
     * The page's pending file-chooser callback; it is answered once and set back to null in
     * onActivityResult.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * File path where a camera capture is expected; it is read only for camera results and cleared
     * after each handled result.
     */
    var photoPath: String? = null

    /**
     * The request codes must stay distinct because the two result callbacks pick their branch by
     * matching these values.
     */
    val galleryRequestCode = 100
    val cameraRequestCode = 101
    val cameraPermissionRequestCode = 200
    val webViewPermissionRequestCode = 300
    /**
     * FIFO queue: onRequestPermissionsResult always answers and removes the element at index 0.
     */
    val webViewPermissionRequests = ArrayList<PermissionRequest>()
    /**
     * Held only until the camera permission result arrives, which uses one of them and clears
     * both.
     */
    var galleryChooserIntent: Intent? = null
    var cameraChooserIntent: Intent? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the inflated layout uses this theme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // && binds tighter than ||, so any request code other than the two chooser codes, or a
        // null callback, goes to the default handling.
        if (requestCode != galleryRequestCode && requestCode != cameraRequestCode || fileCallback == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // Any result other than RESULT_OK passes null to the callback, which reports that nothing
        // was chosen.
        val result: Array<Uri>? = if (resultCode == Activity.RESULT_OK) {
            // File.length returns 0 for a missing file, so hasFile is true only when a non-empty
            // capture exists at photoPath.
            val hasFile = if (photoPath != null) {
                try {
                    File(photoPath!!).length() > 0
                } catch (e: Exception) {
                    Log.e("general", "Error while opening image file ${e.localizedMessage}.")
                    false
                }
            } else {
                false
            }

            // A camera result with an empty or missing photo falls through to parseResult on the
            // returned intent.
            if (hasFile && requestCode == cameraRequestCode) {
                val photoLength = if (photoPath == null) {
                    null
                } else {
                    try {
                        File(photoPath!!).length()
                    } catch (e: Exception) {
                        Log.e("general", "Error while opening image file ${e.localizedMessage}.")
                        0L
                    }
                }

                // Example: a 2048-byte capture at photoPath gives one Uri, "file:" followed by the
                // path. A zero length gives an empty array.
                if (photoLength == null || photoLength == 0L) {
                    arrayOf<Uri>()
                } else {
                    arrayOf(Uri.parse("file:$photoPath"))
                }
            } else {
                // Gallery results, and camera results without a usable file, are read from the
                // result intent by the platform helper.
                WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            }
        } else {
            null
        }

        // Clearing both fields after delivery means each callback receives exactly one answer, and
        // a later result cannot reuse a stale path.
        photoPath = null
        fileCallback!!.onReceiveValue(result)
        fileCallback = null
    }

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)

            // The oldest queued web request is granted all of its resources only when every grant
            // result is GRANTED. Any single denial, or an empty permissions array, denies it.
            if (requestCode == webViewPermissionRequestCode) {
                if (webViewPermissionRequests.size == 0) {
                    return
                }

                val request = webViewPermissionRequests.removeAt(0)
                if (permissions.isNotEmpty()) {
                    for (result in grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            request.deny()
                            return
                        }
                    }

                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            } else if (requestCode == cameraPermissionRequestCode) {
                // The intents are taken and cleared before any checks, so each is used at most
                // once even when this method returns early.
                val galleryIntent = galleryChooserIntent
                val cameraIntent = cameraChooserIntent

                galleryChooserIntent = null
                cameraChooserIntent = null

                if (galleryIntent == null || cameraIntent == null) {
                    return
                }

                // If CAMERA was not part of this request, neither chooser starts.
                val index = permissions.indexOf(Manifest.permission.CAMERA)
                if (index == -1) {
                    return
                }

                // Denied opens the gallery chooser. Granted opens the camera chooser under
                // cameraRequestCode, so onActivityResult then looks for the photo file. Other
                // values start nothing.
                when (grantResults[index]) {
                    PackageManager.PERMISSION_DENIED -> {
                        val chooser = Intent.createChooser(galleryIntent, "Select images")
                        ActivityCompat.startActivityForResult(this, chooser, galleryRequestCode, null)
                    }
                    PackageManager.PERMISSION_GRANTED -> {
                        val chooser = Intent.createChooser(cameraIntent, "Select images")
                        ActivityCompat.startActivityForResult(this, chooser, cameraRequestCode, null)
                    }
                    else -> {
                    }
                }
            }
        }
}

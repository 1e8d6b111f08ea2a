/*
 * Builds and enqueues a DownloadManager request for a web download and returns its id, or -1 when
 * the URL is not valid. The cookie is attached only when the download host matches the server
 * host. When saving to the public directory, the file name comes from a quoted Content-Disposition
 * filename, and otherwise from the platform's guess.
 */
package app.webview.download

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.webkit.CookieManager
import android.webkit.URLUtil
import java.util.regex.Pattern

object DownloadHelper {
    // Captures the quoted file name of an attachment Content-Disposition header.
    @JvmField
    val contentDispositionPattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"")

    @JvmStatic
    fun enqueueDownload(
        downloadManager: DownloadManager,
        url: String,
        serverUrl: String?,
        userAgent: String?,
        saveToPublicDirectory: Boolean,
        contentDisposition: String?,
        mimeType: String?
    ): Long {
        // Nothing is enqueued, and callers get -1 instead of a download id.
        if (!URLUtil.isValidUrl(url)) {
            Log.w("webview", "Url provided is not valid for download: $url.")
            return -1L
        }

        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(downloadUri)

        if (serverUrl == null) {
            Log.w("webview", "Not adding cookie to Download Manager as server url is null.")
        } else {
            val serverUri = Uri.parse(serverUrl)

            if (downloadUri.host.toString().equals(serverUri.host.toString(), ignoreCase = true)) {
                val cookie = CookieManager.getInstance().getCookie(url)
                request.addRequestHeader("cookie", cookie)
                Log.d("webview", "Adding cookie to Download Manager request uri: $downloadUri.")
            } else {
                Log.d("webview", "Not adding cookie to Download Manager request for url: $downloadUri.")
            }
        }

        if (saveToPublicDirectory) {
            var fileName: String? = null

            try {
                if (contentDisposition != null) {
                    // For attachment; filename="report.pdf" group 1 is report.pdf; an unquoted
                    // filename or an inline disposition does not match.
                    val m = contentDispositionPattern.matcher(contentDisposition)
                    if (m.find()) {
                        fileName = m.group(1)
                    }
                }
            } catch (e: IllegalStateException) {
                // Ignore this exception
            }

            if (fileName == null) {
                // guessFileName works from the URL, the header and the MIME type when no quoted
                // name was found.
                fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            }

            request.setTitle(fileName!!)
            // A destination is set only in this branch; otherwise DownloadManager uses its default
            // location.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }

        mimeType?.let {
            request.setMimeType(it)
        }

        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription("Downloading file...")
        // The system notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        return downloadManager.enqueue(request)
    }

}

/*
 * Opens a finished download in another app when the system reports that the download is complete.
 * Download ids must be added to pendingDownloadIds before their broadcast arrives. onReceive
 * removes the id, reads the download's local URI and media type from DownloadManager, and turns
 * the URI into an absolute path. It hands that path to openDownloadedFile, which wraps the file in
 * a FileProvider content URI and starts a view intent. Failures are logged, or shown as a toast
 * when no app can open the file.
 */
package app.script

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

class DownloadCompleteReceiver : BroadcastReceiver() {
    /**
     * Ids of downloads this receiver acts on; each id is consumed by its first broadcast, so a
     * repeated broadcast for the same id is ignored.
     */
    val pendingDownloadIds: MutableList<Long> = ArrayList()

    override fun onReceive(context: Context?, intent: Intent) {
        val downloadId: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

        // remove returns false for any id not in the list, including the -1 default when the extra
        // is missing, so only registered downloads are opened.
        if (!pendingDownloadIds.remove(downloadId)) {
            Log.d("webview", "Ignoring unknown download id ${downloadId}.")
            return
        }

        if (context == null) {
            Log.d("webview", "Can't open downloaded file as context is null.")
            return
        }

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor: Cursor? = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))

        if (cursor == null) {
            Log.d("webview", "Can't open downloaded file as cursor is null.")
            return
        }

        // The query filters by a single id, so the first row is this download's row.
        cursor.moveToFirst()

        try {
            // Use the cursor to find which file and open it
            val download = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            val fileUri = cursor.getString(download)

            val mediaType =
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
            // COLUMN_LOCAL_URI holds a file URI, so its path part is the location on disk.
            val parsedPath: String? = Uri.parse(fileUri).path

            if (parsedPath == null) {
                throw Exception("File uri can't be parsed into a path: $fileUri")
            }

            val absolutePath = File(parsedPath).absolutePath
            openDownloadedFile(context, absolutePath, mediaType)
        } catch (e: Exception) {
            Log.e("error", "Could not open the downloaded file: ${e}")
        } finally {
            // Closing in finally releases the cursor whether opening the file succeeded or threw.
            cursor.close()
        }
    }


    private fun openDownloadedFile(context: Context, path: String, mediaType: String) {
        try {
            val openFileIntent = Intent(Intent.ACTION_VIEW)
            val file = File(path)

            // The authority is the package name plus ".provider", which must match the app's
            // declared FileProvider; a file outside its configured paths makes this throw and ends
            // in the toast branch.
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".provider",
                file
            )

            openFileIntent.setDataAndType(uri, mediaType)
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(openFileIntent)
        } catch (e: Exception) {
            // Any failure in this method, including having no activity for the media type, is
            // reported as the file being kept in the download folder.
            Toast.makeText(
                context,
                "No appropriate application detected for $mediaType. File saved in download folder.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

}

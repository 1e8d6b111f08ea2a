/*
 * Starts an ACTION_VIEW intent for the url from the fragment; if no app can handle it,
 * startActivity throws ActivityNotFoundException.
 */
package app.utils

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

object ActivityUtils {
    /**
     * Opens the url in whichever app views it, such as a browser.
     */
    @JvmStatic
    fun openUrl(fragment: Fragment, url: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

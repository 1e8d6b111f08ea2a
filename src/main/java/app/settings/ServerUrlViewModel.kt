/*
 * Per-owner server-setup state: a Preferences view and one request queue, created lazily on first
 * access and shared by every connection test run against this owner. The action re-reads the
 * settings file.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.session.Preferences
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class ServerUrlViewModel(application: Application) : AndroidViewModel(application) {

    val settings = Preferences(application)

    /**
     * The queue that every server connection test of this activity sends its requests to.
     */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(application) }

    @JvmField
    val action: () -> Unit = { settings.loadSettings() }
}

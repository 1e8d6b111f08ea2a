/*
 * Holds settings state across configuration changes. SessionManager.instance is read during
 * construction, so SessionManager.init must have run before this view model is first created.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.session.Preferences
import app.session.SessionManager

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val settings = Preferences(application)
    val sessionManager = SessionManager.instance

    var isServerConfigured = false
    var isSetupComplete = false
    var welcomed = false

    // One-shot requests that WebViewFragment carries out when it starts again.
    var cacheClearRequested = false
    var goHomeRequested = false
    var reloadRequested = false

    @JvmField
    val action: () -> Unit = { settings.loadSettings() }
}

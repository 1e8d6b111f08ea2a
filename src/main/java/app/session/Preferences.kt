/*
 * Opens the private "settings" SharedPreferences at construction. Calling loadSettings again
 * reassigns the field. The lateinit is safe to read because init calls loadSettings before any
 * outside use.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's plain settings, such as "hasUserBeenWelcomed".
 */
class Preferences(private val context: Context) {

    lateinit var preferences: SharedPreferences

    init {
        loadSettings()
    }

    fun loadSettings() {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    }
}

/*
 * Wraps one SharedPreferences for cookie writes and removals. The companion's init builds the
 * single shared instance over an encrypted file, and clearSession and clearUser act on that
 * instance. init must run before instance, clearSession or clearUser is touched, or the lateinit
 * read throws UninitializedPropertyAccessException.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * The encrypted store of the Vinyl auth and session cookies and of the configured server url.
 */
class SessionManager(val preferences: SharedPreferences) {

    fun storeCookie(key: String, value: String) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, without
        // reporting a write failure.
        preferences.edit().putString(key, value).apply()
    }

    fun deleteAuthCookie() {
        preferences.edit().remove("Vinyl.Auth.Value").apply()
    }

    fun deleteSessionCookie() {
        preferences.edit().remove("Vinyl.Session.Value").apply()
    }

    companion object {
        lateinit var instance: SessionManager

        /**
         * Opens the "encrypted_preferences" file. Throws when the file or its keys can't be read.
         */
        fun init(context: Context) {
            // The master key is created on first use or loaded on later calls, and the preference
            // file's keys are encrypted with it, so both need a working key store.
            val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            instance = SessionManager(EncryptedSharedPreferences.create(
                context,
                "encrypted_preferences",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM))
        }

        fun clearSession() = instance.deleteSessionCookie()

        fun clearUser() = instance.deleteAuthCookie()
    }
}

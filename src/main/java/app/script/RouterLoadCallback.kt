/*
 * Singleton function object that logs a bridge load result: a debug line on success, an error line
 * on failure.
 */
package app.script

import android.util.Log

object RouterLoadCallback : (Boolean)->Unit {

    override operator fun invoke(loaded: Boolean) {
        if (loaded) {
            Log.d("notification", "Successfully loaded bridge with Vinyl router.")
        }
        else {
            Log.e("notification", "Failed to load bridge with Vinyl router.")
        }
    }

}

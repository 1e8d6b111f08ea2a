/*
 * Rebuilds the server configuration screen's arguments from a navigation Bundle. Its single flag
 * falls back to false when the key is absent, unlike the true default of the settings action.
 */
package app.settings2

import android.os.Bundle
import androidx.navigation.NavArgs

data class ConfigureServerFragmentArgs(
        val fromSettings: Boolean = false
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfigureServerFragmentArgs {
            bundle.classLoader = ConfigureServerFragmentArgs::class.java.classLoader
            val __fromSettings : Boolean
            // A Bundle without the key, for example from a route that passes no arguments, yields
            // false.
            if (bundle.containsKey("fromSettings")) {
                __fromSettings = bundle.getBoolean("fromSettings")
            } else {
                __fromSettings = false
            }
            return ConfigureServerFragmentArgs(__fromSettings)
        }
    }
}

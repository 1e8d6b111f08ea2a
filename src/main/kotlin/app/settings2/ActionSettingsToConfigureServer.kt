/*
 * Navigation action from the settings screen to the server configuration screen. It carries one
 * boolean, which defaults to true here and is put into a Bundle under the key "fromSettings".
 */
package app.settings2

import android.os.Bundle
import androidx.navigation.NavDirections
import com.daringduck.adventureapp.R

data class ActionSettingsToConfigureServer(
        val fromSettings: Boolean = true
) : NavDirections {
    override fun getArguments(): Bundle {
        val result = Bundle()
        // The key must match the one ConfigureServerFragmentArgs.fromBundle reads.
        result.putBoolean("fromSettings", this.fromSettings)
        return result
    }

    override fun getActionId(): Int = R.id.action_settingsFragment_to_configureServerFragment

    override fun toString(): String =
        "ActionSettingsFragmentToConfigureServerFragment(fromSettings=" + this.fromSettings + ")"
}

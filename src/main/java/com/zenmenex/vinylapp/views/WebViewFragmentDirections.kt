/*
 * The single navigation action out of the web view fragment, to settings, as argument-free
 * directions that hold only the action id.
 */
package com.zenmenex.vinylapp.views

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daringduck.adventureapp.R

class WebViewFragmentDirections private constructor() {
    companion object {
        fun actionWebViewFragmentToSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_webViewFragment_to_settingsFragment)
    }
}

/*
 * Navigation actions out of the main fragment, to the welcome screen or to the web view. Each call
 * returns a new ActionOnlyNavDirections that carries only the action id and no arguments.
 */
package com.zenmenex.vinylapp.views

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daringduck.adventureapp.R

class MainFragmentDirections private constructor() {
    companion object {
        fun actionMainFragmentToWelcomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_mainFragment_to_welcomeFragment)

        fun actionMainFragmentToWebViewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_mainFragment_to_webViewFragment)
    }
}

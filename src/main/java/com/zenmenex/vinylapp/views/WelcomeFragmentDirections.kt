/*
 * The welcome fragment's single navigation action, to the web view, with nothing passed beyond the
 * action id.
 */
package com.zenmenex.vinylapp.views

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daringduck.adventureapp.R

class WelcomeFragmentDirections private constructor() {
    companion object {
        fun actionWelcomeFragmentToWebViewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_welcomeFragment_to_webViewFragment)
    }
}

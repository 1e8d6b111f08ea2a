/*
 * Shows the welcome screen. Its button records that the user was welcomed, both in stored
 * preferences and on the view model, then navigates to the web view screen.
 */
package com.zenmenex.vinylapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import app.settings.SettingsViewModel
import com.daringduck.adventureapp.R

class WelcomeFragment : Fragment() {
    private lateinit var viewModel: SettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val buttonGetStarted = view.findViewById<View>(R.id.welcome_fragment_button_get_started)
        buttonGetStarted.setOnClickListener { clickedView -> clickGetStarted(clickedView) }

        // Clicks are handled on the main thread after this method returns, so the view model is
        // assigned before the first click can reach clickGetStarted.
        viewModel = viewModels<SettingsViewModel>().value
    }

    private fun clickGetStarted(view: View) {
        // Persist that the user has been welcomed.
        viewModel.settings.preferences.edit().apply {
            putBoolean("hasUserBeenWelcomed", true)
            // apply() writes to disk in the background, while welcomed on the view model changes
            // at once.
            apply()
        }

        viewModel.welcomed = true

        val action = WelcomeFragmentDirections.actionWelcomeFragmentToWebViewFragment()
        // Uses the generated directions class for the welcome-to-web-view action.
        view.findNavController().navigate(action)
    }
}

/*
 * Start screen with no content of its own: on every onStart it reads the "hasUserBeenWelcomed"
 * flag from the activity-scoped ServerUrlViewModel settings. If the flag is false it navigates to
 * the welcome screen, otherwise to the web view screen.
 */
package com.zenmenex.vinylapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.settings.ServerUrlViewModel
import com.daringduck.adventureapp.R

class MainFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Scoped to the activity, so this is the same instance other fragments of the activity
        // get.
        val viewModel : ServerUrlViewModel by activityViewModels()
        val navController = findNavController()
        // A missing key reads as false, so a fresh install is sent to the welcome screen.
        val hasBeenWelcomed = viewModel.settings.preferences.getBoolean("hasUserBeenWelcomed", false)
        if (!hasBeenWelcomed) {
            navController.navigate(MainFragmentDirections.actionMainFragmentToWelcomeFragment())
        }
        else {
            navController.navigate(MainFragmentDirections.actionMainFragmentToWebViewFragment())
        }
    }
}

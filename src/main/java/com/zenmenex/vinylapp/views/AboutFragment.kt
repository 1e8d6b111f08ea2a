/*
 * Shows the about screen. It inflates the layout, puts a fixed version string in the version label
 * and gives the learn-more text a click listener built with this fragment.
 */
package com.zenmenex.vinylapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.settings2.AboutLinkClickListener
import com.daringduck.adventureapp.R

class AboutFragment : Fragment() {

    /**
     * Both views are bound in onViewCreated; reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var txtVersion: TextView
    lateinit var txtLearnMore: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtVersion = view.findViewById(R.id.txtVersion)
        // This version text is hard-coded and is not read from the installed package.
        txtVersion.text = "1.0.1 (9)"

        txtLearnMore = view.findViewById(R.id.txtLearnMore)
        txtLearnMore.setOnClickListener(AboutLinkClickListener(this))
    }
}

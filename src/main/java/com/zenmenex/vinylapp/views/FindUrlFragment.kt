/*
 * Shows the help screen reached from the server setup screen. It inflates its layout and gives the
 * need-help text a click listener constructed with this fragment, which handles what happens on a
 * tap.
 */
package com.zenmenex.vinylapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.settings2.FindUrlLinkClickListener
import com.daringduck.adventureapp.R

class FindUrlFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_find_url, container, false)
    }

    /**
     * This view is bound in onViewCreated; accessing it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textFindUrl: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textFindUrl = view.findViewById(R.id.find_url_fragment_need_help_text)
        textFindUrl.setOnClickListener(FindUrlLinkClickListener(this))
    }
}

/*
 * Shows the items of a SettingsMenu in a RecyclerView with a divider between them. It uses one
 * column as a list, or a grid when the fragment's arguments give a count above one under
 * ARG_COLUMN_COUNT.
 */
package com.zenmenex.vinylapp.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings2.SettingsAdapter
import app.settings2.SettingsMenu
import com.daringduck.adventureapp.R

/**
 * A fragment representing a list of Items.
 */
class SettingsFragment : Fragment() {

    private var columnCount = 1

    private lateinit var content : SettingsMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu is built here from the context so its items are ready when onCreateView builds
        // the adapter.
        this.content = SettingsMenu(requireContext())
        arguments?.let {
            // getInt returns 0 for an absent key, which the layout choice below treats as a single
            // column.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val view = inflater.inflate(R.layout.fragment_settings_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            // Layout manager, adapter and divider are set only when the inflated root is a
            // RecyclerView; otherwise the view is returned untouched.
            with(view) {
                layoutManager = when {
                    // Example: columnCount 3 gives a three-column grid, while 0 or 1 gives a
                    // vertical list.
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = SettingsAdapter(this@SettingsFragment.content.items)
                addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
            }
        }
        return view
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"
    }
}

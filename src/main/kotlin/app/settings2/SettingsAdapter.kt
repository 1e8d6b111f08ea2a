/*
 * Shows the settings menu items in a RecyclerView, using one of two row layouts chosen by each
 * item's type. The type enum's ordinal is used as the view type and is turned back into the enum
 * when holders are created, so both steps depend on the same enum order. Every row view shares one
 * click listener, which reads this adapter's items list to find the tapped item.
 */
package app.settings2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daringduck.adventureapp.R

class SettingsAdapter(values: List<SettingsMenu.SettingsItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    open inner class SettingsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class HeaderViewHolder(view: View) : SettingsViewHolder(view) {
        val titleView: TextView

        init {
            this.titleView = view.findViewById(R.id.content)
        }
    }

    inner class ActionViewHolder(view: View) : SettingsViewHolder(view) {
        val iconView: ImageView
        val contentView: TextView

        init {
            this.iconView = view.findViewById(R.id.imageView)
            this.contentView = view.findViewById(R.id.content)
        }
    }

    val clickListener: View.OnClickListener

    val items: List<SettingsMenu.SettingsItem>

    init {
        this.items = values
        this.clickListener = SettingsItemClickListener(this)
    }

    override fun getItemCount(): Int {
        return this.items.count()
    }

    override fun getItemViewType(position: Int): Int {
        // Header has ordinal 0 and Action has ordinal 1, so a header row reports view type 0.
        return this.items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Indexes values() with the ordinal returned by getItemViewType, which turns the number
        // back into its enum constant.
        val type = SettingsMenu.SettingsItemType.values()[viewType]
        return when (type) {
            SettingsMenu.SettingsItemType.Header -> {
                val view = LayoutInflater.from(parent.context).let {
                    it.inflate(R.layout.fragment_settings_header, parent, false)
                }
                // Header rows get the listener too, but header ids reach only the empty else
                // branch of SettingsItemClickListener.
                view.setOnClickListener(this.clickListener)
                HeaderViewHolder(view)
            }
            SettingsMenu.SettingsItemType.Action -> {
                val view = LayoutInflater.from(parent.context).let {
                    it.inflate(R.layout.fragment_settings_action, parent, false)
                }
                view.setOnClickListener(this.clickListener)
                ActionViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.items[position]
        val type = item.type

        if (type == SettingsMenu.SettingsItemType.Header) {
            // The cast holds because the view type for this position came from the same item's
            // type.
            holder as HeaderViewHolder
            holder.titleView.text = item.content
        } else if (type == SettingsMenu.SettingsItemType.Action) {
            holder as ActionViewHolder
            // SettingsMenu.addAction always sets a non-null icon, so Action items built through it
            // pass the !! check.
            holder.iconView.setImageResource(this.items[position].iconRes!!)
            holder.contentView.text = item.content
        }
    }
}

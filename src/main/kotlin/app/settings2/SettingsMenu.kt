/*
 * Builds the fixed, ordered list of settings rows from string resources: three headers, each
 * followed by two actions. Items are appended in display order to items, which the adapter shows
 * by index, and are also stored in itemsById under their id. addHeader and addAction differ only
 * in the item type and in whether an icon is set.
 */
package app.settings2

import android.content.Context
import com.daringduck.adventureapp.R

class SettingsMenu(context: Context) {
    /**
     * Identifies each row. The click listener switches on these ids, and the header ids have no
     * branch there.
     */
    enum class SettingsId {
        HeaderGeneral,
        About,
        Server,
        HeaderLegal,
        PrivacyPolicy,
        TermsAndConditions,
        HeaderAdvanced,
        ClearCache,
        SignOut;
    }

    /**
     * Its ordinal is also the RecyclerView view type, so reordering the constants changes the view
     * type numbers.
     */
    enum class SettingsItemType {
        Header, Action
    }

    data class SettingsItem(val id: SettingsId, val iconRes: Int?, val content: String, val type: SettingsItemType) {
        /**
         * Returns only the label text instead of the data-class form, for example the resolved
         * settings_about string for the About row.
         */
        override fun toString(): String {
            return this.content
        }
    }

    val items: MutableList<SettingsItem>
    val itemsById: MutableMap<SettingsId, SettingsItem>

    /**
     * The order of the add calls below is the on-screen order, and it is the position that the
     * click listener looks up.
     */
    init {
        this.items = mutableListOf<SettingsItem>()
        this.itemsById = hashMapOf<SettingsId, SettingsItem>()

        this.addHeader(SettingsId.HeaderGeneral, context.getString(R.string.settings_header_general))
        this.addAction(
                SettingsId.About,
                R.drawable.app_logo_settings,
                context.getString(R.string.settings_about)
        )
        this.addAction(
                SettingsId.Server,
                R.drawable.ic_settings_server,
                context.getString(R.string.settings_server)
        )
        this.addHeader(SettingsId.HeaderLegal, context.getString(R.string.settings_header_legal))
        this.addAction(
                SettingsId.PrivacyPolicy,
                R.drawable.ic_settings_privacy,
                context.getString(R.string.settings_privacy_policy)
        )
        this.addAction(
                SettingsId.TermsAndConditions,
                R.drawable.ic_settings_terms,
                context.getString(R.string.settings_terms)
        )
        this.addHeader(SettingsId.HeaderAdvanced, context.getString(R.string.settings_header_advanced))
        this.addAction(
                SettingsId.ClearCache,
                R.drawable.ic_settings_clearcache,
                context.getString(R.string.settings_clear_cache)
        )
        this.addAction(
                SettingsId.SignOut,
                R.drawable.ic_settings_signout,
                context.getString(R.string.settings_sign_out)
        )
    }

    fun addAction(id: SettingsId, iconRes: Int, content: String): SettingsItem {
        val item = SettingsItem(id, iconRes, content, SettingsItemType.Action)
        this.items.add(item)
        // A repeated id adds a second entry to items, while itemsById keeps only the latest item
        // for that id.
        this.itemsById[item.id] = item
        return item
    }

    fun addHeader(id: SettingsId, content: String): SettingsItem {
        // Headers have a null icon; SettingsAdapter reads the icon only for Action rows.
        val item = SettingsItem(id, null, content, SettingsItemType.Header)
        this.items.add(item)
        this.itemsById[item.id] = item
        return item
    }
}

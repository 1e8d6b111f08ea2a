/*
 * Handles taps on settings rows. It finds the tapped item from the row's adapter position and
 * then, depending on the item id, navigates, opens a web page or shows a confirmation dialog. The
 * OK handlers of the dialogs clear web storage and set a flag on the activity-scoped
 * SettingsViewModel. Sign-out also clears the session and user through SessionManager and removes
 * all cookies.
 */
package app.settings2

import android.app.AlertDialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.findFragment
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ActionDialogListener
import app.session.SessionManager
import app.settings.CookieRemovalCallback
import app.settings.SettingsViewModel
import app.utils.ActivityUtils
import com.daringduck.adventureapp.R
import com.zenmenex.vinylapp.views.SettingsFragment

class SettingsItemClickListener(val adapter: SettingsAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        // The clicked view must be a direct child of the RecyclerView, because the cast and
        // getChildViewHolder rely on that.
        val recyclerView = view.parent as RecyclerView
        val viewHolder = recyclerView.getChildViewHolder(view)
        // adapterPosition is the row's index into adapter.items, which matches the menu order
        // built by SettingsMenu.
        val itemPosition = viewHolder?.adapterPosition ?: -1
        val item = this.adapter.items[itemPosition]
        // findFragment walks up from the RecyclerView to the SettingsFragment that hosts it. That
        // fragment's NavController drives the navigation branches, and its context backs the
        // dialogs and toasts.
        val fragment = recyclerView.findFragment<SettingsFragment>()
        val navController = fragment.findNavController()

        when (item.id) {
            SettingsMenu.SettingsId.About ->
                navController.navigate(ActionOnlyNavDirections(R.id.action_settingsFragment_to_aboutFragment))
            SettingsMenu.SettingsId.Server -> {
                // fromSettings = true goes into the Bundle that
                // ConfigureServerFragmentArgs.fromBundle later reads.
                val action = ActionSettingsToConfigureServer(fromSettings = true)
                navController.navigate(action)
            }
            SettingsMenu.SettingsId.PrivacyPolicy -> {
                ActivityUtils.openUrl(fragment, "https://appmaker.example/?page_id=3")
            }
            SettingsMenu.SettingsId.TermsAndConditions -> {
                ActivityUtils.openUrl(fragment, "https://appmaker.example/?page_id=1135")
            }
            SettingsMenu.SettingsId.ClearCache -> {
                // The negative button has a null listener, so Cancel only dismisses the dialog and
                // nothing is cleared.
                val confirmationDialog = AlertDialog.Builder(fragment.requireContext()).apply {
                    setTitle(R.string.dialog_confirm_title)
                    setMessage(R.string.settings_confirm_clear_cache_message)
                    setNegativeButton(R.string.dialog_cancel_button, null)
                    setPositiveButton(
                        R.string.dialog_ok_button,
                        ActionDialogListener {
                            // Scoped to the activity, so other fragments in the same activity see
                            // cacheClearRequested.
                            val vm: SettingsViewModel = fragment.activityViewModels<SettingsViewModel>().value
                            // Only web storage is cleared here; cookies and the session stay,
                            // unlike in the sign-out branch.
                            WebStorage.getInstance().deleteAllData()
                            vm.cacheClearRequested = true

                            Toast.makeText(
                                fragment.requireContext(),
                                R.string.settings_cache_cleared_message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    )
                }
                confirmationDialog.create().show()
            }
            SettingsMenu.SettingsId.SignOut -> {
                val dialog = AlertDialog.Builder(fragment.requireContext()).apply {
                    setTitle(R.string.dialog_confirm_title)
                    setMessage(R.string.settings_confirm_sign_out_message)
                    setNegativeButton(R.string.dialog_cancel_button, null)
                    setPositiveButton(
                        R.string.dialog_ok_button,
                        ActionDialogListener {
                            // Repeats the clear-cache steps first, then clears the session, the
                            // user and the cookies.
                            val vm: SettingsViewModel = fragment.activityViewModels<SettingsViewModel>().value
                            WebStorage.getInstance().deleteAllData()
                            vm.cacheClearRequested = true

                            SessionManager.clearSession()
                            SessionManager.clearUser()
                            // removeAllCookies runs asynchronously and reports its result to
                            // CookieRemovalCallback.instance.
                            CookieManager.getInstance().removeAllCookies(CookieRemovalCallback.instance)

                            // The toast is shown as soon as cookie removal has been started,
                            // without waiting for the callback.
                            Toast.makeText(
                                fragment.requireContext(),
                                R.string.settings_signed_out_message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    )
                }

                dialog.create().show()
            }
            else -> {}
        }
    }
}

/*
 * Looks up the activity's store on each call, so fragments of the same activity get the same
 * store.
 */
package app.settings2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * The view-model store of the fragment's activity, as activityViewModels() uses it.
 */
class ActivityStoreLambda(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}

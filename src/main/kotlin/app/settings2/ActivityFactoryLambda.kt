/*
 * Looks up the activity on every invoke rather than at construction, so the lambda can be built
 * before attachment; requireActivity throws if the fragment is still unattached.
 */
package app.settings2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The default view-model factory of the fragment's activity, as activityViewModels() uses it.
 */
class ActivityFactoryLambda(val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}

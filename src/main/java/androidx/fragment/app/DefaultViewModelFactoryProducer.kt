/*
 * Builds the fragment's default view-model factory on first use and caches it in mDefaultFactory,
 * so later calls get that same object. The host check runs first and rejects a detached fragment.
 * Next, the code searches the application context's ContextWrapper chain for an Application.
 * Finally it passes that Application, the fragment as saved-state owner and the fragment's
 * arguments to SavedStateViewModelFactory.
 */
package androidx.fragment.app

import android.app.Application
import android.content.ContextWrapper
import android.util.Log
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProducer(val fragment: Fragment): () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Checked before the cache lookup, so a detached fragment is refused even when a factory
        // was already built.
        if (fragment.mHost == null) {
            throw IllegalStateException("Can't access ViewModels from detached fragment")
        }
        // The factory is built once and cached on the fragment, and later calls return that same
        // instance.
        if (fragment.mDefaultFactory == null) {
            var application: Application? = null
            var appContext = fragment.requireContext().applicationContext
            // Unwraps ContextWrapper layers until an Application turns up. If the chain ends
            // first, application stays null.
            while (appContext is ContextWrapper) {
                if (appContext is Application) {
                    application = appContext
                    break
                }
                appContext = appContext.baseContext
            }
            // The message is written only when FragmentManager debug logging is on; otherwise a
            // missing Application passes without notice.
            if (application == null && FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                Log.d(
                    FragmentManager.TAG, "Could not find Application instance from " +
                            "Context " + fragment.requireContext().applicationContext + ", you will " +
                            "not be able to use AndroidViewModel with the default " +
                            "ViewModelProvider.Factory"
                )
            }
            // A null application still yields a factory, but then AndroidViewModel cannot be
            // created through it.
            fragment.mDefaultFactory = SavedStateViewModelFactory(
                application, fragment,
                fragment.arguments
            )
        }
        // The branch above sets the field whenever it was null, so the assertion holds on this
        // path.
        return fragment.mDefaultFactory!!
    }
}

/*
 * Dialog button listener that sends the fragment's page home through viewController.urlBridge. It
 * ignores the button index, so any button it is attached to does the same thing.
 */
package app.settings2;

import android.content.DialogInterface;

import com.zenmenex.vinylapp.views.WebViewFragment;

public final class WebDialogHomeListener implements DialogInterface.OnClickListener {
    public final WebViewFragment fragment;

    public WebDialogHomeListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The home button leaves the current page and goes home instead of reloading;
        // viewController must already be set.
        fragment.viewController.urlBridge.goHome();
    }
}

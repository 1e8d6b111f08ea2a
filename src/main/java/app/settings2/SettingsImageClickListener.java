/*
 * Forwards a click on whatever view it is attached to into the fragment's onClose and ignores the
 * view that was clicked.
 */
package app.settings2;

import android.view.View;

import com.zenmenex.vinylapp.views.WebViewFragment;

public final class SettingsImageClickListener implements View.OnClickListener {
    public final WebViewFragment fragment;

    public SettingsImageClickListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final void onClick(View view) {
        // Shares onClose with WebDialogSettingsListener, so both entry points behave alike.
        fragment.onClose();
    }
}

/*
 * Dialog button listener that calls the fragment's onClose whichever button index arrives,
 * ignoring the dialog passed in.
 */
package app.settings2;

import android.content.DialogInterface;

import com.zenmenex.vinylapp.views.WebViewFragment;

public final class WebDialogSettingsListener implements DialogInterface.OnClickListener {
    public final WebViewFragment fragment;

    public WebDialogSettingsListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Closes through onClose, the same action SettingsImageClickListener takes.
        fragment.onClose();
    }
}

package app.settings2;

import android.content.DialogInterface;

import com.zenmenex.vinylapp.views.WebViewFragment;

public final class WebDialogRetryListener implements DialogInterface.OnClickListener {
    public final WebViewFragment fragment;

    public WebDialogRetryListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Closes through onClose, the same action WebViewReloadClickListener takes.
        fragment.onClose();
    }
}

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
        // The retry button reloads the current page through the bridge; viewController must be
        // set by now.
        fragment.viewController.urlBridge.reload();
    }
}

package app.settings2;

import android.content.DialogInterface;

import com.zenmenex.vinylapp.views.WebViewFragment;

public final class WebDialogNegativeListener implements DialogInterface.OnClickListener {
    public final WebViewFragment fragment;

    public WebDialogNegativeListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The negative button leaves the current page and goes home instead of reloading;
        // viewController must already be set.
        fragment.viewController.urlBridge.goHome();
    }
}

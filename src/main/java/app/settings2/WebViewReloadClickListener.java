package app.settings2;

import android.view.View;

import com.zenmenex.vinylapp.views.WebViewFragment;

public final class WebViewReloadClickListener implements View.OnClickListener {
    public final WebViewFragment fragment;

    public WebViewReloadClickListener(WebViewFragment webViewFragment) {
        this.fragment = webViewFragment;
    }

    @Override
    public final void onClick(View view) {
        // Shares onClose with WebDialogRetryListener, so both entry points behave alike.
        fragment.onClose();
    }
}

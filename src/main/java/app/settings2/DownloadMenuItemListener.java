/*
 * Context-menu handler that downloads the target of a long-pressed web view item. The hit test's
 * extra supplies the address, and a null extra only logs a warning. Otherwise it gets the system
 * DownloadManager, invokes the view model action, and enqueues the download through
 * DownloadHelper. The web view's user agent and a fixed server address go with the request. A
 * toast then reports whether the download started or failed.
 */
package app.settings2;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.daringduck.adventureapp.R;
import com.zenmenex.vinylapp.views.WebViewFragment;

import app.webview.download.DownloadHelper;

public final class DownloadMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final WebView.HitTestResult hitTestResult;
    public final WebViewFragment fragment;

    public DownloadMenuItemListener(WebView.HitTestResult hitTestResult, WebViewFragment webViewFragment) {
        this.hitTestResult = hitTestResult;
        this.fragment = webViewFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String extra = hitTestResult.getExtra();
        if (extra == null) {
            Log.w("webview", "Download url is null.");
        } else {
            // The service is looked up through requireContext, so the fragment must be attached
            // when the item is clicked.
            DownloadManager downloadManager = (DownloadManager) fragment.requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
            fragment.viewModel.action.invoke();
            String userAgentString = fragment.webView.getSettings().getUserAgentString();
            // A return of -1 means failure and anything else means started.
            if (DownloadHelper.enqueueDownload(downloadManager, extra, "https://customer-dev.vendor.example/app/Mobile%20App", userAgentString, false, null, null) != -1) {
                Toast.makeText(fragment.getContext(), R.string.webview_context_menu_download_started, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(fragment.getContext(), R.string.webview_context_menu_download_failed, Toast.LENGTH_LONG).show();
            }
        }
        // Returning false leaves the click unconsumed, so other handlers for the item can still
        // run.
        return false;
    }
}

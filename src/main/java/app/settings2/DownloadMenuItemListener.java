package app.settings2;

import android.app.DownloadManager;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.daringduck.adventureapp.R;
import com.zenmenex.vinylapp.views.WebViewFragment;

import app.settings.SettingsViewModel;
import app.webview.download.DownloadHelper;

import java.util.regex.Pattern;

/**
 * Context-menu action that hands the hit-tested link to the system DownloadManager.
 */
public final class DownloadMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final WebView.HitTestResult hitTestResult;
    public final WebViewFragment fragment;

    public DownloadMenuItemListener(WebView.HitTestResult hitTestResult, WebViewFragment webViewFragment) {
        this.hitTestResult = hitTestResult;
        this.fragment = webViewFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        WebView.HitTestResult hitTestResult = this.hitTestResult;
        WebViewFragment webViewFragment = this.fragment;
        int initialValue = WebViewFragment.INITIAL_VALUE;
        String extra = hitTestResult.getExtra();
        // A hit result with no extra has nothing to download; only a warning is logged.
        if (extra == null) {
            Log.w("webview", "Download url is null.");
        } else {
            // "download" is the value of Context.DOWNLOAD_SERVICE.
            DownloadManager downloadManager = (DownloadManager) webViewFragment.requireContext().getSystemService("download");
            SettingsViewModel settingsViewModel = webViewFragment.viewModel;
            settingsViewModel.action.invoke();
            WebView webView = webViewFragment.webView;
            // The WebView's user agent is passed to enqueueDownload along with the link.
            String userAgentString = webView.getSettings().getUserAgentString();
            Pattern pattern = DownloadHelper.contentDispositionPattern;
            // A return of -1 means failure and anything else means started; toast length 1 is
            // LENGTH_LONG.
            if (DownloadHelper.enqueueDownload(downloadManager, extra, "https://customer-dev.vendor.example/app/Mobile%20App", userAgentString, false, null, null) != -1) {
                Toast.makeText(webViewFragment.getContext(), R.string.webview_context_menu_download_started, 1).show();
            } else {
                Toast.makeText(webViewFragment.getContext(), R.string.webview_context_menu_download_failed, 1).show();
            }
        }
        // Returning false leaves the click unconsumed, so normal menu handling still runs.
        return false;
    }
}

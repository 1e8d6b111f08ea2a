package app.settings2;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;

import com.daringduck.adventureapp.R;
import com.zenmenex.vinylapp.views.ConfigureServerFragment;

import app.server.HomePageResponseListener;
import app.server.PingRequest;
import app.server.ServerConnectionTester;
import app.server.ServerErrorListener;
import app.server.ServerUrlParts;
import app.settings.ServerUrlViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Checks the typed server URL and, unless it is the preconfigured one, starts an asynchronous
 * connection test.
 */
public final class ServerUrlSubmitListener implements android.view.View.OnClickListener {
    public final ConfigureServerFragment fragment;

    public ServerUrlSubmitListener(ConfigureServerFragment configureServerFragment) {
        this.fragment = configureServerFragment;
    }

    @Override
    public final void onClick(View view) {
        ConfigureServerFragment configureServerFragment = this.fragment;
        int i = 0;
        int defaultInt = ConfigureServerFragment.DEFAULT_INT;
        EditText editText = configureServerFragment.txtServerUrl;
        String url = editText.getText().toString();
        // Only an empty string is rejected here; whitespace-only input goes on to URL parsing.
        if (url.length() == 0) {
            i = 1;
        }
        // Non-empty input first invokes the view model action, then is tested unless it is the
        // preconfigured URL.
        if (i != 0) {
            TextView textView = configureServerFragment.txtError;
            textView.setText(configureServerFragment.requireContext().getResources().getString(R.string.error_url_empty));
            TextView textView2 = configureServerFragment.txtError;
            // 0 is View.VISIBLE.
            textView2.setVisibility(0);
        } else {
            ((ServerUrlViewModel) FragmentViewModelLazyKt.createViewModelLazy(configureServerFragment,
                    Reflection.getOrCreateKotlinClass(ServerUrlViewModel.class),
                    new ActivityStoreLambda(configureServerFragment),
                    new ActivityFactoryLambda(configureServerFragment)).getValue()).action.invoke();
            // The preconfigured server needs no connection test.
            if (!Intrinsics.areEqual("https://customer-dev.vendor.example/app/Mobile%20App", url)) {
                ServerUrlParts serverUrlParts;
                try {
                    // Any parse failure shows the invalid-URL error and returns before the
                    // controls are locked or a request is sent.
                    serverUrlParts = new ServerUrlParts(url, null);
                } catch (Exception e) {
                    TextView textView3 = configureServerFragment.txtError;
                    textView3.setText(configureServerFragment.requireContext().getResources().getString(R.string.error_url_invalid));
                    TextView textView4 = configureServerFragment.txtError;
                    textView4.setVisibility(0);
                    return;
                }
                Context context = configureServerFragment.getContext();
                // Without a context the click does nothing further, and the controls stay enabled.
                if (context != null) {
                    ProgressBar progressBar = configureServerFragment.progressBar;
                    progressBar.setVisibility(0);
                    EditText editText2 = configureServerFragment.txtServerUrl;
                    // Input and button are disabled so a second test cannot start while one is
                    // pending.
                    editText2.setEnabled(false);
                    Button button = configureServerFragment.btnEnter;
                    button.setEnabled(false);
                    ServerConnectionTester tester = new ServerConnectionTester(context, configureServerFragment, serverUrlParts);
                    Uri.Builder builder = tester.serverUrlParts.baseUri.buildUpon();
                    builder.appendPath("pingmobile");
                    String pingUrl = builder.build().toString();
                    HomePageResponseListener responseListener = new HomePageResponseListener(tester);
                    ServerErrorListener errorListener = new ServerErrorListener(tester);
                    PingRequest pingRequest = new PingRequest(pingUrl, responseListener, errorListener);
                    // Results arrive later through the listeners; this method returns immediately.
                    tester.requestQueue.add(pingRequest);
                }
            }
        }
    }
}

/*
 * Handles submission of the server URL typed into the configure-server fragment. Empty text shows
 * the empty-URL error. Any other text first triggers the activity-scoped view model's action.
 * Unless the text equals the preconfigured address, it is parsed into ServerUrlParts, and a failed
 * parse shows the invalid-URL error. On success the form is locked while a ping to the base URI is
 * queued. The ping's listeners hold a shared tester and report the result back to the fragment.
 */
package app.settings2;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;

import com.daringduck.adventureapp.R;
import com.zenmenex.vinylapp.views.ConfigureServerFragment;

import app.server.PingRequest;
import app.server.PingResponseListener;
import app.server.ServerConnectionTester;
import app.server.ServerErrorListener;
import app.server.ServerUrlParts;
import app.settings.ServerUrlViewModel;

import kotlin.jvm.internal.Reflection;

public final class ServerUrlSubmitListener implements View.OnClickListener {
    public final ConfigureServerFragment fragment;

    public ServerUrlSubmitListener(ConfigureServerFragment configureServerFragment) {
        this.fragment = configureServerFragment;
    }

    @Override
    public final void onClick(View view) {
        String url = fragment.txtServerUrl.getText().toString();
        // Only an empty string is rejected here; whitespace-only input goes on to URL parsing.
        // Non-empty input first invokes the view model action, then is tested unless it is the
        // preconfigured URL.
        if (url.isEmpty()) {
            fragment.txtError.setText(fragment.requireContext().getResources().getString(R.string.error_url_empty));
            fragment.txtError.setVisibility(View.VISIBLE);
        } else {
            ((ServerUrlViewModel) FragmentViewModelLazyKt.createViewModelLazy(fragment,
                    Reflection.getOrCreateKotlinClass(ServerUrlViewModel.class),
                    new ActivityStoreLambda(fragment),
                    new ActivityFactoryLambda(fragment)).getValue()).action.invoke();
            // The preconfigured server needs no connection test.
            if (!"https://customer-dev.vendor.example/app/Mobile%20App".equals(url)) {
                ServerUrlParts serverUrlParts;
                try {
                    // Any exception from the constructor, not just a malformed URL, is treated as
                    // invalid input and ends the click here.
                    serverUrlParts = new ServerUrlParts(url, null);
                } catch (Exception e) {
                    fragment.txtError.setText(fragment.requireContext().getResources().getString(R.string.error_url_invalid));
                    fragment.txtError.setVisibility(View.VISIBLE);
                    return;
                }
                Context context = fragment.getContext();
                // With no attached context nothing is sent and the form stays enabled, with no
                // error shown.
                if (context != null) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                    // Disabling the field and button blocks a second submission while the test
                    // runs; nothing in this listener enables them again.
                    fragment.txtServerUrl.setEnabled(false);
                    fragment.btnEnter.setEnabled(false);
                    ServerConnectionTester tester = new ServerConnectionTester(context, fragment, serverUrlParts);
                    Uri.Builder builder = tester.serverUrlParts.baseUri.buildUpon();
                    // appendPath adds one encoded segment after the base path, so a base ending in
                    // /app yields a ping path ending in /app/pingmobile.
                    builder.appendPath("pingmobile");
                    String pingUrl = builder.build().toString();
                    PingResponseListener responseListener = new PingResponseListener(tester);
                    ServerErrorListener errorListener = new ServerErrorListener(tester);
                    PingRequest pingRequest = new PingRequest(pingUrl, responseListener, errorListener);
                    // Adding the request to the tester's queue starts it asynchronously, so the
                    // outcome arrives later through the listeners rather than being returned here.
                    tester.requestQueue.add(pingRequest);
                }
            }
        }
    }
}

package app.server;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the JSON reply to the ping request and, when needed, follows up with a home-page
 * request.
 */
public final class HomePageResponseListener implements Response.Listener {
    public final ServerConnectionTester tester;

    public HomePageResponseListener(ServerConnectionTester serverConnectionTester) {
        this.tester = serverConnectionTester;
    }

    @Override
    public final void onResponse(Object value) {
        try {
            ServerConnectionTester serverConnectionTester = this.tester;
            JSONObject response = (JSONObject) value;
            // A missing status, or one failing the check against "OK", ends the test as an invalid
            // response.
            if (!response.has("status") || !kotlin.text.StringsKt.equals(response.get("status").toString(), "OK", true)) {
                serverConnectionTester.fragment.onServerTestResult(ServerConnectionTester.TestResult.SERVER_RESPONSE, serverConnectionTester);
                return;
            }
            String uri1 = serverConnectionTester.serverUrlParts.homePageUri.toString();
            String uri2 = serverConnectionTester.serverUrlParts.baseUri.toString();
            // When the home page is the base URI, the ping already reached it, so no second
            // request is made.
            if (Intrinsics.areEqual(uri1, uri2)) {
                serverConnectionTester.fragment.onServerTestResult(ServerConnectionTester.TestResult.OK, serverConnectionTester);
                return;
            }
            // Method 0 is GET in Volley; the two listeners report success or failure to the
            // fragment.
            StringRequest request = new StringRequest(0, uri1, new PingResponseListener(serverConnectionTester), new HomePageErrorListener(serverConnectionTester));
            serverConnectionTester.requestQueue.add(request);
        } catch (JSONException e) {
            // JSONException is checked, so sneakyThrow rethrows it unwrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

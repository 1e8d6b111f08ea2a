/*
 * Checks the JSON reply to the connection-test ping and settles the outcome. A reply without a
 * status field equal to OK, ignoring case, reports SERVER_RESPONSE. Otherwise, if the home-page
 * and base URIs are the same string, OK is reported at once. If they differ, a GET of the home
 * page is queued on the tester's queue, and its listeners report the final result.
 */
package app.server;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingResponseListener implements Response.Listener<JSONObject> {
    public final ServerConnectionTester tester;

    public PingResponseListener(ServerConnectionTester serverConnectionTester) {
        this.tester = serverConnectionTester;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // The status is read with get and toString, so a non-string value is compared by its
            // text form.
            if (!response.has("status") || !response.get("status").toString().equalsIgnoreCase("OK")) {
                tester.fragment.onServerTestResult(ServerConnectionTester.TestResult.SERVER_RESPONSE, tester);
                return;
            }
            String homePageUrl = tester.serverUrlParts.homePageUri.toString();
            String baseUrl = tester.serverUrlParts.baseUri.toString();
            // Equal strings mean the home page was already reached by the ping, so no second
            // request is made.
            if (homePageUrl.equals(baseUrl)) {
                tester.fragment.onServerTestResult(ServerConnectionTester.TestResult.OK, tester);
                return;
            }
            // The two listeners report success or failure to the fragment.
            StringRequest request = new StringRequest(Request.Method.GET, homePageUrl, new HomePageResponseListener(tester), new HomePageErrorListener(tester));
            tester.requestQueue.add(request);
        } catch (JSONException e) {
            // The checked JSONException leaves as-is instead of being wrapped in another
            // exception.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

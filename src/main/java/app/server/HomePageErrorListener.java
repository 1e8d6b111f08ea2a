/*
 * Handles a failed home-page request: the tester's handleError gets the first chance, and when it
 * returns false the fragment receives INVALID_URL along with the tester.
 */
package app.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class HomePageErrorListener implements Response.ErrorListener {
    public final ServerConnectionTester tester;

    public HomePageErrorListener(ServerConnectionTester serverConnectionTester) {
        this.tester = serverConnectionTester;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (!tester.handleError(error)) {
            tester.fragment.onServerTestResult(ServerConnectionTester.TestResult.INVALID_URL, tester);
        }
    }
}

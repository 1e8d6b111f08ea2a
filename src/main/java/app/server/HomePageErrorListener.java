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
        ServerConnectionTester serverConnectionTester = this.tester;
        // handleError is tried first; only when it returns false is a bad home-page HTTP status
        // reported.
        if (!serverConnectionTester.handleError(error)) {
            serverConnectionTester.fragment.onServerTestResult(ServerConnectionTester.TestResult.INVALID_URL, serverConnectionTester);
        }
    }
}

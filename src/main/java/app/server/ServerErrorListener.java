package app.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ServerErrorListener implements Response.ErrorListener {
    public final ServerConnectionTester tester;

    public ServerErrorListener(ServerConnectionTester serverConnectionTester) {
        this.tester = serverConnectionTester;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Same as the home-page listener, but failures of the ping request report
        // SERVER_REQUEST.
        if (!tester.handleError(error)) {
            tester.fragment.onServerTestResult(ServerConnectionTester.TestResult.SERVER_REQUEST, tester);
        }
    }
}

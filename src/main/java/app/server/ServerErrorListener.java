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
        ServerConnectionTester serverConnectionTester = this.tester;
        // Same as the home-page listener, but failures of the ping request report
        // SERVER_REQUEST.
        if (!serverConnectionTester.handleError(error)) {
            serverConnectionTester.fragment.onServerTestResult(ServerConnectionTester.TestResult.SERVER_REQUEST, serverConnectionTester);
        }
    }
}

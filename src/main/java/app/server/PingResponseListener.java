package app.server;

import com.android.volley.Response;

public final class PingResponseListener implements Response.Listener {
    public final ServerConnectionTester tester;

    public PingResponseListener(ServerConnectionTester serverConnectionTester) {
        this.tester = serverConnectionTester;
    }

    @Override
    public final void onResponse(Object value) {
        ServerConnectionTester serverConnectionTester = this.tester;
        // The body is cast but never read, so any successful home-page response counts as OK.
        String response = (String) value;
        serverConnectionTester.fragment.onServerTestResult(ServerConnectionTester.TestResult.OK, serverConnectionTester);
    }
}

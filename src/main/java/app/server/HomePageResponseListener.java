package app.server;

import com.android.volley.Response;

public final class HomePageResponseListener implements Response.Listener<String> {
    public final ServerConnectionTester tester;

    public HomePageResponseListener(ServerConnectionTester serverConnectionTester) {
        this.tester = serverConnectionTester;
    }

    @Override
    public final void onResponse(String response) {
        // The body is never read, so any successful home-page response counts as OK.
        tester.fragment.onServerTestResult(ServerConnectionTester.TestResult.OK, tester);
    }
}

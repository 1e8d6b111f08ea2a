/*
 * Holds the state of one connection test: the url parts, the listener to report to, and a request
 * queue. The queue comes from the ServerUrlViewModel of the context's ViewModelStore, so all
 * testers created with the same activity share one queue. handleError sorts a failed request into
 * a TestResult and reports transport failures itself. HTTP error answers are left to the caller.
 */
package app.server

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.settings.ServerUrlViewModel
import com.android.volley.NetworkError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * One connection test of a server url: the ping, then the home page. Results go to the fragment.
 */
class ServerConnectionTester(context: Context, @JvmField val fragment: ServerConnectionListener,
                             @JvmField val serverUrlParts: ServerUrlParts) {

    enum class TestResult {
        OK, NETWORK_IO, CONNECT, SERVER_RESPONSE, SERVER_REQUEST, INVALID_URL, INTERNET_SERVERS
    }

    // The context is the hosting activity, whose server view model holds the shared queue.
    @JvmField
    val requestQueue = ViewModelProvider(context as ViewModelStoreOwner).get(ServerUrlViewModel::class.java).requestQueue

    val url = serverUrlParts.uri

    /**
     * Reports a failure to reach the server and returns true. Returns false for any other error,
     * such as an HTTP error status, which the caller reports.
     */
    fun handleError(error: VolleyError): Boolean {
        // Branches that return false leave handleError at once, and the checks run in order. An
        // error carrying a response is never reported here. A NetworkError caused by
        // UnknownHostException is reported as CONNECT, not NETWORK_IO. A TimeoutError with any
        // other cause becomes NETWORK_IO.
        val result = when {
            error.networkResponse != null -> return false
            error.cause is UnknownHostException || error.cause is ConnectException -> TestResult.CONNECT
            error is NetworkError || error is TimeoutError -> TestResult.NETWORK_IO
            else -> return false
        }
        fragment.onServerTestResult(result, this)
        return true
    }
}

/*
 * Lets the user enter a server url and reacts to the outcome of a server connection test delivered
 * through onServerTestResult. A failed test shows a two-line message and leaves input enabled for
 * another try. A passing test stores the url under serverUrl in the session preferences and marks
 * the shared settings as configured and set up. It then returns to settings or goes on to the web
 * view, depending on the fromSettings argument. Views are bound in onViewCreated before onResume
 * resets input, starts the shared request queue and prefills an empty url field.
 */
package com.zenmenex.vinylapp.views

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import app.server.ServerConnectionListener
import app.server.ServerConnectionTester
import app.settings.ServerUrlViewModel
import app.settings.SettingsViewModel
import app.settings2.ConfigureServerFragmentArgs
import app.settings2.ServerUrlSubmitListener
import com.daringduck.adventureapp.R

class ConfigureServerFragment : Fragment(), ServerConnectionListener {

    /**
     * Its fromSettings flag decides whether a successful save pops back to the caller or continues
     * to the web view.
     */
    private val args: ConfigureServerFragmentArgs by navArgs()

    /**
     * Navigates to the find-url help screen using the controller of the clicked view.
     */
    private fun clickFindUrl(view: View) {
        val nav = Navigation.findNavController(view)
        val action = ActionOnlyNavDirections(R.id.action_configureServerFragment_to_findUrlFragment)
        nav.navigate(action)
    }

    /**
     * Hides the spinner and re-enables the url field and enter button. It runs after every test
     * result and on each resume, so input is not left locked after a test.
     */
    fun resetInputState() {
        progressBar.visibility = View.INVISIBLE
        txtServerUrl.isEnabled = true
        btnEnter.isEnabled = true
    }

    override fun onServerTestResult(testResult: ServerConnectionTester.TestResult, pingTest: ServerConnectionTester) {
        // Throws IllegalStateException when the fragment has no view, before any view is updated
        // or navigation is attempted.
        requireView()
        resetInputState()

        if (testResult != ServerConnectionTester.TestResult.OK) {
            // Each failure kind maps to a message; for example CONNECT shows the server-not-found
            // text, and both INVALID_URL and INTERNET_SERVERS share the home-page text.
            val errMsg = when(testResult) {
                ServerConnectionTester.TestResult.NETWORK_IO -> {
                    "Network error.\nCheck your internet connection and try again."
                }
                ServerConnectionTester.TestResult.CONNECT -> {
                    "Server not found.\nVerify you have the correct server url."
                }
                ServerConnectionTester.TestResult.SERVER_RESPONSE, ServerConnectionTester.TestResult.SERVER_REQUEST -> {
                    "Server response invalid.\nVerify you have the correct server url."
                }
                ServerConnectionTester.TestResult.INVALID_URL, ServerConnectionTester.TestResult.INTERNET_SERVERS -> {
                    "Home page is invalid.\nVerify you have the correct server url."
                }
                else -> {
                    // Any result not listed above, other than OK, ends here with an exception
                    // instead of a message.
                    throw Exception("Unknown server ping test result.")
                }
            }

            txtError.text = errMsg
            txtError.visibility = View.VISIBLE
            // Returning here means a failed url is neither saved nor navigated from.
            return
        }

        // The server was valid, save its url.
        val serverUrl = pingTest.url.toString()
        // This view model is activity-scoped, so the flags set below are seen by other fragments
        // of the same activity.
        val settings by activityViewModels<SettingsViewModel>()
        val prefs = settings.sessionManager.preferences
        prefs.edit().putString("serverUrl", serverUrl).apply()
        settings.isServerConfigured = true
        settings.isSetupComplete = true

        // When opened from settings, it goes back there. A first setup goes on to
        // the web view.
        if (args.fromSettings) {
            NavHostFragment.findNavController(this).popBackStack()
        }
        else {
            val action =
                ActionOnlyNavDirections(R.id.action_configureServerFragment_to_webViewFragment)
            NavHostFragment.findNavController(this).navigate(action)
        }
    }

    override fun onResume() {
        super.onResume()
        resetInputState()
        // resetInputState already hid the progress bar; this also hides any error left from an
        // earlier visit.
        progressBar.visibility = View.INVISIBLE
        txtError.visibility = View.INVISIBLE
        // The view model is activity-scoped, so the same request queue is reused if this fragment
        // is recreated.
        val serverUrlViewModel by activityViewModels<ServerUrlViewModel>()
        val requestQueue = serverUrlViewModel.requestQueue
        requestQueue.start()
        // prefill an empty server url field, so a typed url stays
        if (txtServerUrl.text.isEmpty()) {
            txtServerUrl.setText("https://dev-server.example/app/Mobile%20App")
        }
        txtServerUrl.isEnabled = true
    }

    /**
     * These views are bound in onViewCreated, which runs before onResume and before any test
     * result can arrive.
     */
    lateinit var txtServerUrl: EditText
    lateinit var btnEnter: Button
    lateinit var txtFindUrl: TextView
    lateinit var progressBar: ProgressBar
    lateinit var txtError: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_configure_server, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtServerUrl = view.findViewById(R.id.configure_server_fragment_server_url_text)
        // Any edit clears the error, so a message from the last test never sits beside a changed
        // url.
        txtServerUrl.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // dont care
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // don't care
            }

            override fun afterTextChanged(editable: Editable?) {
                // on change hide error
                txtError.text = null
                txtError.visibility = View.INVISIBLE
            }
        })

        btnEnter = view.findViewById(R.id.configure_server_fragment_enter_button)
        // Submission is handled by a listener constructed with this fragment.
        btnEnter.setOnClickListener(ServerUrlSubmitListener(this))

        txtFindUrl = view.findViewById(R.id.configure_server_fragment_find_url_text)
        txtFindUrl.setOnClickListener {
            clickFindUrl(it)
        }

        progressBar = view.findViewById(R.id.configure_server_fragment_progress_bar)

        txtError = view.findViewById(R.id.configure_server_fragment_error_text)
    }
}

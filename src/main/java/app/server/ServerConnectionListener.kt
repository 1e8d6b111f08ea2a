/*
 * Receives a connection test's outcome together with the ServerConnectionTester that produced it.
 */
package app.server

interface ServerConnectionListener {
    fun onServerTestResult(testResult: ServerConnectionTester.TestResult, pingTest: ServerConnectionTester)
}

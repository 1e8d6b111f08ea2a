/*
 * Two callbacks, close and profile update, which JavascriptBridge always invokes on the main
 * thread.
 */
package app.server

/**
 * Receives the page's calls that JavascriptBridge hands on.
 */
interface BridgeListener {
    fun onClosed()
    fun onProfileUpdated(profile: Profile)
}

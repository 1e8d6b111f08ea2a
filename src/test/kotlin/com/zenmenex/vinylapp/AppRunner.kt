/*
 * The companion's static initializer runs once when the runner class loads and installs
 * AndroidKeyStoreStandIn. This happens before any test runs, so code that builds a MasterKey finds
 * a key store.
 */
package com.zenmenex.vinylapp

import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStandIn

/**
 * Robolectric with the key store stand-in installed, as a device has its key store.
 */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    companion object {
        init {
            AndroidKeyStoreStandIn.install()
        }
    }
}

/*
 * Sets up the session manager when the app starts. If the first setup throws, it deletes the
 * encrypted preferences file and tries once more. It then registers the handler for opened
 * notifications.
 */
package com.zenmenex.vinylapp

import android.app.Application
import android.util.Log
import app.script.NotificationRouter
import app.session.SessionManager
import d.c.e2

class VinylApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        try {
            SessionManager.init(context)
        }
        catch (e: Exception) {
            Log.e("general", "Exception caught loading encrypted preferences. Deleting file and retrying.", e)
            if (!context.deleteSharedPreferences("encrypted_preferences"))
                Log.e("general", "Failed to delete shared preferences file.")
            // This second attempt is not wrapped, so a failure here propagates out of onCreate.
            SessionManager.init(context)
        }
        // Opened push notifications reach the router, which hands their routes to the web view.
        e2.setNotificationOpenedHandler(NotificationRouter.instance)
    }
}

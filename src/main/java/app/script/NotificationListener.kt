/*
 * Callback through which a notification's route message is delivered to the object that acts on
 * it.
 */
package app.script

interface NotificationListener {
    fun onNotification(notification: NotificationMessage)
}

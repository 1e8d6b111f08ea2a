package app.script

import d.c.e2
import d.c.l1
import org.json.JSONObject
import java.util.LinkedList
import java.util.Queue

class NotificationRouter : e2.j {
    /**
     * Messages that arrived while no listener was set, kept in arrival order.
     */
    val pendingMessages: Queue<NotificationMessage> = LinkedList()

    var listener: NotificationListener? = null

    // Passes the "route" entry of a notification result's data to the listener, or queues it
    // while no listener is set.
    override fun a(result: l1) {
        val data: JSONObject? = result.a.a.e
        if (data == null) {
            return
        }

        // optString gives "" when the key is missing, so the empty check below drops that case
        // too.
        val route = data.optString("route")

        // Stop if the notification carries no route.
        if (route.isEmpty()) {
            return
        }

        val message = NotificationMessage(route)
        if (listener == null) {
            // No listener yet, so keep the message for later.
            pendingMessages.add(message)
        } else {
            // Otherwise, pass this information onwards.
            listener?.onNotification(message)
        }
    }

    companion object {
        /**
         * Shared instance, also referenced by WebViewController.
         */
        val instance = NotificationRouter()
    }
}

/*
 * Carries the route string taken from a notification, passed from the router to its listener.
 */
package app.script

class NotificationMessage(
    var route: String
)

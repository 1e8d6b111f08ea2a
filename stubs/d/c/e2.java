package d.c;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's entry class, which is not served here; the names are the ones the
 * app's code uses. The app hands it an opened-notification handler, and notificationOpened does
 * what the push service does when the user opens a notification: it gives the handler the
 * notification's result.
 */
public class e2 {
    /** The handler of opened notifications. */
    public interface j {
        void a(l1 result);
    }

    private static j openedHandler;

    public static void setNotificationOpenedHandler(j handler) {
        openedHandler = handler;
    }

    /** Delivers a notification, with its additional data (may be null), as opened by the user. */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.a(new l1(new l1.Notification(new l1.Payload(additionalData))));
        }
    }
}

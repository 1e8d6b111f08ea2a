package d.c;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's opened-notification result: a holds the notification, whose a holds
 * the payload, whose e holds the additional data.
 */
public class l1 {
    public final Notification a;

    public l1(Notification notification) {
        this.a = notification;
    }

    public static class Notification {
        public final Payload a;

        public Notification(Payload payload) {
            this.a = payload;
        }
    }

    public static class Payload {
        public final JSONObject e;

        public Payload(JSONObject additionalData) {
            this.e = additionalData;
        }
    }
}

/*
 * Checked exception for badge failures, with an optional wrapped cause.
 */
package badge;

public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }

    public BadgeException(String message, Exception e) {
        super(message, e);
    }
}

/*
 * AsyncQueryHandler built from a badger and a content resolver; only the resolver is passed to the
 * superclass.
 */
package badge.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.onesignal.shortcutbadger.impl.SonyHomeBadger;

public class BadgeQueryHandler extends AsyncQueryHandler {
    public BadgeQueryHandler(SonyHomeBadger badger, ContentResolver contentResolver) {
        super(contentResolver);
    }
}

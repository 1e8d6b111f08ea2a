/*
 * Contract for setting a launcher badge count and listing the launchers it supports.
 */
package badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    void setBadgeCount(Context context, ComponentName componentName, int badgeCount) throws BadgeException;

    List<String> getSupportedLaunchers();
}

/*
 * Stand-in for the screen-state plugin's watcher that StateConsumer kind 1 updates: it keeps the
 * recording flag and counts the changes it was notified of, with the time of the last one.
 * DeferredTask's default kind stores a colour in its preferences.
 */
package screen;

import android.content.Context;
import android.content.SharedPreferences;

public class ScreenWatcher {
    /** Where the watcher's preferences live; set before preferences() is used. */
    public Context context;

    public boolean recordingVisible;
    public int changes;
    public long lastChangeAt;

    public static void onChange(ScreenWatcher watcher, long at, int flags) {
        watcher.changes++;
        watcher.lastChangeAt = at;
    }

    /** The watcher's own preferences file ("screen_watcher"), private to the app. */
    public SharedPreferences preferences() {
        return context.getSharedPreferences("screen_watcher", Context.MODE_PRIVATE);
    }
}

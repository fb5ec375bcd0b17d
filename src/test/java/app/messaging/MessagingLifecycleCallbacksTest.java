/*
 * Drives MessagingLifecycleCallbacks through activity lifecycle calls under Robolectric and checks
 * two separate behaviours. The first logs a notification-open analytics event from the launch
 * intent's extras. The second hides a protected activity's contents while it is backgrounded,
 * using switches on SecureScreenController that the test flips between passes: a content cover, an
 * overlay, and an overlay on the decor view.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagingLifecycleCallbacksTest {
    /**
     * Masks the window flags down to FLAG_SECURE, so the result is either 0 or FLAG_SECURE.
     */
    private static int flags(Activity a) {
        return a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    /**
     * Counts the views in the content frame; a bare Activity with no layout starts at 0, so 1
     * means a cover was added.
     */
    private static int covers(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void mode1LogsOpenOncePerMessageAndMode0HidesProtectedScreen() {
        MessagingLifecycleCallbacks seen = new MessagingLifecycleCallbacks();
        Bundle analytics = new Bundle();
        analytics.putString("google.c.a.e", "1");
        analytics.putString("google.c.a.tc", "1");
        Intent open = new Intent().putExtra("message_id", "m1").putExtra("gcm.n.analytics_data", analytics);
        Activity opened = Robolectric.buildActivity(Activity.class, open).get();
        // Creating the same activity twice for message m1 must still produce a single log entry.
        seen.onActivityCreated(opened, null);
        seen.onActivityCreated(opened, null);
        // With the analytics flag switched to 0 and the message id changed to m2, nothing more is
        // logged, so the one entry, whose text must contain _no, comes from m1.
        analytics.putString("google.c.a.e", "0");
        seen.onActivityCreated(Robolectric.buildActivity(Activity.class, open.putExtra("message_id", "m2")).get(), null);
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsLogger").size());
        assertTrue(ShadowLog.getLogsForTag("AnalyticsLogger").get(0).msg.contains("_no"));

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        SecureScreenController c = new SecureScreenController();
        c.protectedActivity = act;
        MessagingLifecycleCallbacks guard = new MessagingLifecycleCallbacks(c);
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Pass 0 uses the cover and pass 1 the overlay. In both, pause plus save clears
        // FLAG_SECURE and adds one content child, and resume restores the flag and removes the
        // child.
        for (int way = 0; way < 2; way++) {
            c.coverEnabled = way == 0;
            c.overlayEnabled = way == 1;
            guard.onActivityPaused(act);
            guard.onActivitySaveInstanceState(act, new Bundle());
            assertEquals(0, flags(act));
            assertEquals(1, covers(act));
            guard.onActivityResumed(act);
            assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags(act));
            assertEquals(0, covers(act));
        }
        c.overlayEnabled = false;
        c.decorOverlayEnabled = true;
        // Pausing an activity other than protectedActivity must not create the decor overlay.
        guard.onActivityPaused(other);
        assertNull(c.decorOverlay);
        guard.onActivityPaused(act);
        guard.onActivitySaveInstanceState(act, new Bundle());
        assertEquals(0, flags(act));
        assertNotNull(c.decorOverlay);
        // The decor overlay hangs off the decor view rather than the content frame; resume
        // detaches it and sets the field back to null.
        assertEquals(act.getWindow().getDecorView(), c.decorOverlay.getParent());
        View overlay = c.decorOverlay;
        guard.onActivityResumed(act);
        assertNull(c.decorOverlay);
        assertNull(overlay.getParent());
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags(act));
    }
}

/*
 * Drives MainActivity's method channels from a Dart-side helper under Robolectric. It checks their
 * effects on Android state: the busy flag in shared preferences, notifications, a ringback tone
 * generator, a proximity wake lock and the ongoing-call foreground service. The last test checks
 * that destroying the activity undoes what those channels set up. The @Before step marks the
 * proximity wake-lock level as supported so that enableProximity can acquire one.
 */
package com.zenvivel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CallControlTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the flag that setCallBusy writes, defaulting to false when it is absent.
     */
    private boolean busy() {
        return app.getSharedPreferences("alsero.call_state", Context.MODE_PRIVATE).getBoolean("busy", false);
    }

    @Before
    public void proximitySupported() {
        shadowOf(app.getSystemService(PowerManager.class)).setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
    }

    @Test
    public void callChannelControlsBusyRingbackNotificationAndProximity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        String calls = "alsero/calls";

        assertEquals(true, dart.call(calls, "setCallBusy", Collections.singletonMap("busy", true)).value);
        assertTrue(busy());
        // A busy value that is not a boolean is taken as false and clears the flag.
        dart.call(calls, "setCallBusy", Collections.singletonMap("busy", "yes"));
        assertFalse(busy());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is posted under the call id's hashCode, which is the id that
        // dismissCall cancels.
        nm.notify("c1".hashCode(), new Notification());
        dart.call(calls, "dismissCall", Collections.singletonMap("callId", "c1"));
        assertEquals(0, shadowOf(nm).size());

        assertEquals(true, dart.call(calls, "startRingback", null).value);
        // A second startRingback replaces the tone generator instead of reusing it, and
        // stopRingback sets the field to null.
        ToneGenerator tone = activity.toneGenerator;
        dart.call(calls, "startRingback", null);
        assertTrue(tone != activity.toneGenerator);
        dart.call(calls, "stopRingback", null);
        assertNull(activity.toneGenerator);

        dart.call(calls, "enableProximity", null);
        // The latest wake lock is the one enableProximity acquired, and disableProximity releases
        // that same lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        dart.call(calls, "disableProximity", null);
        assertFalse(lock.isHeld());

        // A method the channel does not know replies notImplemented rather than success or error.
        assertTrue(dart.call(calls, "unknownMethod", null).notImplemented);
    }

    @Test
    public void ongoingCallShowsAndRemovesItsNotification() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        java.util.Map<String, Object> args = new java.util.HashMap<>();
        args.put("title", "Ann");
        args.put("isVideo", true);
        dart.call("alsero/calls", "startOngoingCall", args);
        // startOngoingCall only records a service start intent, with a default subtitle filled in.
        // The service is then run by hand with that intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("Ongoing call", start.getStringExtra("subtitle"));

        ServiceController<OngoingCallForegroundService> controller =
            Robolectric.buildService(OngoingCallForegroundService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        // The service posts its foreground notification on its own channel, using the title passed
        // from Dart.
        assertEquals("Ann", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("alsero_ongoing_call", shown.getChannelId());

        // stopOngoingCall also sends a start intent; delivering it makes the service leave the
        // foreground and stop itself.
        dart.call("alsero/calls", "stopOngoingCall", null);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void destroyReleasesWhatTheActivityHeld() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity activity = controller.get();
        DartSide dart = new DartSide(activity);
        // RECEIVE_SMS is granted so that startSmsListener actually registers its receiver.
        shadowOf(app).grantPermissions("android.permission.RECEIVE_SMS");
        dart.call("alsero/presence", "startSmsListener", null);
        dart.call("alsero/calls", "startRingback", null);
        dart.call("alsero/calls", "enableProximity", null);
        dart.call("alsero/calls", "setCallBusy", Collections.singletonMap("busy", true));
        // Adds an entry to discoveredDevices so that its clearing on destroy can be observed.
        activity.discoveredDevices.put("AA", new kotlin.Pair<>("x", 1L));

        // After destroy, the SMS receiver is unregistered, callReceiver and toneGenerator are
        // null, the wake lock is released, busy is cleared and discovered devices are emptied.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).isEmpty());
        assertNull(activity.callReceiver);
        assertNull(activity.toneGenerator);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(busy());
        assertTrue(activity.discoveredDevices.isEmpty());
    }
}

/*
 * Collects privacy-relevant device signals and forwards each one as an event map to the app's
 * channel. Callbacks in this package call reportEvent. It stamps the event with the current
 * foreground flag, a call-busy flag read from shared preferences and the time, then posts it to
 * the main thread. stop unregisters every stored callback from its system service and clears the
 * fields, so a later session starts from empty state and a zero microphone baseline.
 */
package app.calls;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.zenvivel.messenger.MainActivity;

import app.collections.MapsKt;
import app.dispatch.MultiCallbackHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Pair;

import tasks.PostedTask;

/** Watches microphone recording, camera availability, GNSS and screen-recording signals and
 *  reports each as an event map (kind, foreground, callBusy, detail, at) over the
 *  `alsero/defense_watch` channel, posted on the main looper. */
public final class DefenseMonitor {
    /**
     * The constructor leaves each callback field null; stop skips any that is still null.
     */
    public MicRecordingCallback audioCallback;
    public CameraAvailabilityCallback cameraCallback;
    public GnssCallback gnssCallback;
    public StateConsumer screenCallback;
    /**
     * Active-recording count from the last microphone callback, the baseline MicRecordingCallback
     * compares against.
     */
    public int lastMicCount;
    public final LinkedHashSet seenEvents;
    public boolean active;
    /**
     * Volatile so that a change written on one thread is seen by reportEvent on whichever thread a
     * callback runs.
     */
    public volatile boolean foreground;
    public final Activity activity;
    public final MethodChannel channel;
    public final Handler handler;
    public final Context context;

    public DefenseMonitor(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel =
            new MethodChannel(
                messenger,
                "alsero/defense_watch");
        // Bound to the main looper, so every posted event task runs on the main thread whatever
        // thread reported it.
        this.handler = new Handler(Looper.getMainLooper());
        Context applicationContext = activity.getApplicationContext();
        this.context = applicationContext;
        this.seenEvents = new LinkedHashSet();
        this.foreground = true;
        // Incoming calls on the channel are handed to a MultiCallbackHandler built with this
        // monitor.
        this.channel.setMethodCallHandler(new MultiCallbackHandler(11, this));
    }

    public final void reportEvent(final String kind, final String detail) {
        // Sampled once per event, so the map records the state at report time, not at delivery.
        final Boolean foreground = Boolean.valueOf(this.foreground);
        // A missing or unreadable call-state store counts as not busy.
        boolean callBusy = false;
        try {
            // Mode 0 is Context.MODE_PRIVATE; an absent "busy" key also reads as false.
            callBusy = this.context.getSharedPreferences("alsero.call_state", 0).getBoolean("busy", false);
        } catch (Throwable ignored) {
        }
        final Map event =
            MapsKt.mapOf(
                new Pair("kind", kind),
                new Pair("foreground", foreground),
                new Pair("callBusy", Boolean.valueOf(callBusy)),
                new Pair("detail", detail),
                new Pair("at", Long.valueOf(System.currentTimeMillis())));
        // Posting rather than acting here defers delivery until the main thread runs the task.
        this.handler.post(new PostedTask(4, this, event));
    }

    public final void stop() {
        Context context = this.context;
        this.active = false;
        // Each unregistration sits in its own try block, so a failure in one service still lets
        // the others and the field reset run.
        try {
            MicRecordingCallback micRecordingCallback = this.audioCallback;
            if (micRecordingCallback != null) {
                Object audioService = context.getSystemService("audio");
                AudioManager audioManager = audioService instanceof AudioManager ? (AudioManager) audioService : null;
                if (audioManager != null) {
                    audioManager.unregisterAudioRecordingCallback(micRecordingCallback);
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            CameraAvailabilityCallback cameraAvailabilityCallback = this.cameraCallback;
            if (cameraAvailabilityCallback != null) {
                Object cameraService = context.getSystemService("camera");
                CameraManager cameraManager = cameraService instanceof CameraManager ? (CameraManager) cameraService : null;
                if (cameraManager != null) {
                    cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            GnssCallback gnssCallback = this.gnssCallback;
            if (gnssCallback != null) {
                Object locationService = context.getSystemService("location");
                LocationManager locationManager = locationService instanceof LocationManager ? (LocationManager) locationService : null;
                if (locationManager != null) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                }
            }
        } catch (Throwable ignored) {
        }
        // WindowManager.removeScreenRecordingCallback exists only from API 35, so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                StateConsumer stateConsumer = this.screenCallback;
                if (stateConsumer != null) {
                    WindowManager windowManager = this.activity.getSystemService(WindowManager.class);
                    if (windowManager != null) {
                        windowManager.removeScreenRecordingCallback(stateConsumer);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        this.audioCallback = null;
        this.cameraCallback = null;
        this.gnssCallback = null;
        this.screenCallback = null;
        // Resetting the count means the first recording seen after a restart is reported again.
        this.lastMicCount = 0;
        this.seenEvents.clear();
    }
}

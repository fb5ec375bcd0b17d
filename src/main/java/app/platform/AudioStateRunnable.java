package app.platform;

import com.zenvivel.messenger.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import app.collections.MapsKt;

import kotlin.Pair;

/**
 * Runs on the main handler and sends one microphone event, with the recordings' sources as
 * detail, to the watch channel.
 */
public final class AudioStateRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean active;
    public final String detail;
    public final int mode;

    public AudioStateRunnable(MainActivity mainActivity, boolean active, String detail, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.active = active;
        this.detail = detail;
    }

    @Override
    public final void run() {
        MethodChannel watchBridge = this.activity.thirdChannel;
        // With no bridge attached, the event is dropped.
        if (watchBridge != null) {
            watchBridge.invokeMethod("onWatchEvent", MapsKt.mapOf(new Pair[]{new Pair("kind", "mic"), new Pair("active", this.active), new Pair("detail", this.detail), new Pair("at", Long.valueOf(System.currentTimeMillis()))}), null);
        }
    }
}

package app.platform;

import io.flutter.plugin.common.MethodChannel;

import app.collections.MapsKt;

import com.zenvivel.messenger.MainActivity;

import kotlin.Pair;

/**
 * Runs on the main handler and sends a location event with the fixed detail "gnss".
 */
public final class LocationEventPoster implements Runnable {
    public final MainActivity activity;
    // 0 reports location as active, any other value as inactive
    public final int mode;

    public LocationEventPoster(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // The timestamp is read when the runnable executes on the main thread.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                MethodChannel watchBridge = mainActivity.thirdChannel;
                // With no bridge attached, nothing is sent and the event is lost.
                if (watchBridge != null) {
                    watchBridge.invokeMethod("onWatchEvent", MapsKt.mapOf(new Pair[]{new Pair("kind", "location"), new Pair("active", true), new Pair("detail", "gnss"), new Pair("at", Long.valueOf(System.currentTimeMillis()))}), null);
                    return;
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                MethodChannel watchBridge2 = mainActivity2.thirdChannel;
                if (watchBridge2 != null) {
                    watchBridge2.invokeMethod("onWatchEvent", MapsKt.mapOf(new Pair[]{new Pair("kind", "location"), new Pair("active", false), new Pair("detail", "gnss"), new Pair("at", Long.valueOf(System.currentTimeMillis()))}), null);
                    return;
                }
                return;
        }
    }
}

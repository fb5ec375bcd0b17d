package app.platform;

import io.flutter.plugin.common.MethodChannel;

import app.collections.MapsKt;

import com.zenvivel.messenger.MainActivity;

import kotlin.Pair;

/**
 * Runs on the main handler and sends one camera event to the watch bridge.
 */
public final class CameraEventPoster implements Runnable {
    public final MainActivity activity;
    public final String detail;
    // 0 reports the camera as inactive, any other value as active
    public final int mode;

    public CameraEventPoster(MainActivity mainActivity, String detail, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.detail = detail;
    }

    @Override
    public final void run() {
        // The timestamp is taken when this runs, not when it was posted.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                MethodChannel watchBridge = mainActivity.thirdChannel;
                // With no bridge attached, the event is dropped silently.
                if (watchBridge != null) {
                    watchBridge.invokeMethod("onWatchEvent", MapsKt.mapOf(new Pair[]{new Pair("kind", "camera"), new Pair("active", false), new Pair("detail", this.detail), new Pair("at", Long.valueOf(System.currentTimeMillis()))}), null);
                    return;
                }
                return;
            default:
                // Identical to mode 0 except that "active" is true.
                MainActivity mainActivity2 = this.activity;
                MethodChannel watchBridge2 = mainActivity2.thirdChannel;
                if (watchBridge2 != null) {
                    watchBridge2.invokeMethod("onWatchEvent", MapsKt.mapOf(new Pair[]{new Pair("kind", "camera"), new Pair("active", true), new Pair("detail", this.detail), new Pair("at", Long.valueOf(System.currentTimeMillis()))}), null);
                    return;
                }
                return;
        }
    }
}

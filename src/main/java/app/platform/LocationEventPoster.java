package app.platform;

import bridge.WatchBridge;

import app.collections.MapsKt;

import com.zenvivel.messenger.MainActivity;

import data.Attribute;

/**
 * Runs on the main handler and sends a location event with the fixed detail "gnss".
 */
public final class LocationEventPoster implements Runnable {
    public final MainActivity activity;
    // 0 reports location as active, any other value as inactive
    public final int mode;

    public LocationEventPoster(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // The timestamp is read when the runnable executes on the main thread.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                WatchBridge watchBridge = mainActivity.thirdChannel;
                // With no bridge attached, nothing is sent and the event is lost.
                if (watchBridge != null) {
                    watchBridge.send("onWatchEvent", MapsKt.mapOf(new Attribute[]{new Attribute("kind", "location"), new Attribute("active", true), new Attribute("detail", "gnss"), new Attribute("at", Long.valueOf(System.currentTimeMillis()))}), null);
                    return;
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                WatchBridge watchBridge2 = mainActivity2.thirdChannel;
                if (watchBridge2 != null) {
                    watchBridge2.send("onWatchEvent", MapsKt.mapOf(new Attribute[]{new Attribute("kind", "location"), new Attribute("active", false), new Attribute("detail", "gnss"), new Attribute("at", Long.valueOf(System.currentTimeMillis()))}), null);
                    return;
                }
                return;
        }
    }
}

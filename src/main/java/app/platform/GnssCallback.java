package app.platform;

import android.location.GnssStatus;

import com.zenvivel.messenger.MainActivity;

import location.GnssStats;

/**
 * One class serves two targets, chosen by kind. Each callback acts only for its kind and defers to
 * the base class otherwise.
 */
public final class GnssCallback extends GnssStatus.Callback {
    // 0: target is a MainActivity, 1: target is a GnssStats
    public final int kind;
    public final Object target;

    public GnssCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus gnssStatus) {
        switch (this.kind) {
            case 1:
                GnssStats gnssState = (GnssStats) this.target;
                gnssState.satelliteCount = gnssStatus.getSatelliteCount();
                // Reset on every status, so the count reflects only this snapshot and does not
                // accumulate.
                gnssState.usedInFix = 0.0d;
                int i = gnssState.satelliteCount;
                // Example: 12 satellites with 5 used in the fix gives usedInFix 5.0.
                for (int i2 = 0; i2 < i; i2++) {
                    if (gnssStatus.usedInFix(i2)) {
                        gnssState.usedInFix += 1.0d;
                    }
                }
                return;
            default:
                super.onSatelliteStatusChanged(gnssStatus);
                return;
        }
    }

    @Override
    public final void onStarted() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Start and stop are handed to the main thread as location active and inactive
                // events.
                mainActivity.mainHandler.post(new LocationEventPoster(mainActivity, 0));
                return;
            default:
                super.onStarted();
                return;
        }
    }

    @Override
    public final void onStopped() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.mainHandler.post(new LocationEventPoster(mainActivity, 1));
                return;
            default:
                super.onStopped();
                return;
        }
    }
}

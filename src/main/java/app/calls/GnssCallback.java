/*
 * Adapts GNSS status callbacks to one of two targets chosen by kind. Each kind overrides one
 * callback and leaves the other to the platform's default.
 */
package app.calls;

import android.location.GnssStatus;

import location.GnssStats;

/** GNSS status callback: kind 0 reports GNSS start to a {@link DefenseMonitor}, kind 1 counts
 *  visible satellites and those used in the fix. */
public final class GnssCallback extends GnssStatus.Callback {
    public final int kind;
    public final Object target;

    public GnssCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        switch (this.kind) {
            case 1:
                GnssStats stats = (GnssStats) this.target;
                stats.satelliteCount = status.getSatelliteCount();
                // Counts restart from zero on every update, so 12 satellites with 7 in the fix
                // leave satelliteCount 12 and usedInFix 7.0.
                stats.usedInFix = 0.0d;
                for (int i = 0; i < stats.satelliteCount; i++) {
                    if (status.usedInFix(i)) {
                        stats.usedInFix += 1.0d;
                    }
                }
                return;
            default:
                super.onSatelliteStatusChanged(status);
                return;
        }
    }

    @Override
    public void onStarted() {
        switch (this.kind) {
            case 0:
                ((DefenseMonitor) this.target).reportEvent("location", "gnss");
                return;
            default:
                super.onStarted();
                return;
        }
    }
}

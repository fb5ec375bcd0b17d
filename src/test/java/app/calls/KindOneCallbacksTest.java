package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.GnssStatus;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import location.GnssStats;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import scanner.CameraOpenException;
import scanner.NoCameraException;
import scanner.ScannerAlreadyStartedException;
import screen.ScreenWatcher;

@RunWith(RobolectricTestRunner.class)
public class KindOneCallbacksTest {
    @Test
    public void scannerStartErrorsGetTheirCodeByExceptionType() {
        List<String> codes = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object v) { codes.add("success"); }
            public void error(String code, String message, Object details) { codes.add(code); }
            public void notImplemented() { codes.add("notImplemented"); }
        };
        for (Exception e : Arrays.asList(new ScannerAlreadyStartedException(), new CameraOpenException(),
                new NoCameraException(), new IllegalStateException("other"))) {
            new ScanErrorTask(e, result).run();
        }
        assertEquals(Arrays.asList("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "MOBILE_SCANNER_CAMERA_ERROR",
            "MOBILE_SCANNER_NO_CAMERA_ERROR", "MOBILE_SCANNER_GENERIC_ERROR"), codes);
    }

    @Test
    public void gnssStatusCountsSatellitesUsedInTheFix() {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < 12; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 45f, 90f, true, true, i < 7, false, 0f, false, 0f);
        }
        GnssStats stats = new GnssStats();
        stats.usedInFix = 3;
        GnssCallback callback = new GnssCallback(1, stats);
        callback.onSatelliteStatusChanged(builder.build());
        assertEquals(12, stats.satelliteCount);
        assertEquals(7.0, stats.usedInFix, 0.0);
        callback.onSatelliteStatusChanged(new GnssStatus.Builder().build());
        assertEquals(0, stats.satelliteCount);
        assertEquals(0.0, stats.usedInFix, 0.0);
    }

    @Test
    public void screenWatcherIsNotifiedOnChangeOnly() {
        ScreenWatcher watcher = new ScreenWatcher();
        StateConsumer consumer = new StateConsumer(1, watcher);
        consumer.accept(1);
        assertTrue(watcher.recordingVisible);
        consumer.accept(1);
        consumer.accept(0);
        consumer.accept(null);
        assertFalse(watcher.recordingVisible);
        assertEquals(2, watcher.changes);
    }
}

/*
 * Robolectric tests of the presence channel's install methods and of the watch channel. The
 * install test checks that canInstallPackages follows the shadowed install flag, that
 * openInstallSettings starts the unknown-sources screen, and that installApk only hands files of
 * at least 100 KiB to the installer. The watch test fires the recording, camera and GNSS
 * callbacks, then checks the onWatchEvent calls and that stop clears every callback. fileOf is
 * shared with DefenseAndUpdateTest.
 */
package com.zenvivel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class InstallAndWatchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the file, or resizes an existing one, to exactly size bytes by setting its length
     * without writing content. It is package-private static so other tests in the package can
     * reuse it.
     */
    static File fileOf(File dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    @Test
    public void installOpensSettingsAndTheInstallerForLargeEnoughFiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        String presence = "alsero/presence";
        // The shadow keeps this flag from test to test.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(false, dart.call(presence, "canInstallPackages", null).value);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, dart.call(presence, "canInstallPackages", null).value);

        dart.call(presence, "openInstallSettings", null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.zenvivel.messenger", settings.getDataString());

        // 100 * 1024 - 1 = 102399 bytes, one below 102400, so installApk answers false.
        File small = fileOf(app.getCacheDir(), "small.apk", 100 * 1024 - 1);
        assertEquals(false, dart.call(presence, "installApk", Collections.singletonMap("path", small.getPath())).value);
        // A missing file is also answered with false, not with an error.
        assertEquals(false, dart.call(presence, "installApk", Collections.singletonMap("path", small.getPath() + ".gone")).value);
        // Exactly 102400 bytes is accepted, so the 100 KiB limit is inclusive.
        File apk = fileOf(app.getCacheDir(), "update.apk", 100 * 1024);
        assertEquals(true, dart.call(presence, "installApk", Collections.singletonMap("path", apk.getPath())).value);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // This channel uses the file provider's "cache" path, since the file sits in the cache
        // directory.
        assertEquals("content://com.zenvivel.messenger.fileprovider/cache/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void watchReportsRecordingCameraAndGnssUntilStopped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Only fine location is granted; start still answers true.
        assertEquals(true, dart.call("alsero/watch", "start", null).value);

        ShadowAudioManager audio = shadowOf(app.getSystemService(AudioManager.class));
        // MIC is audio source 1, which is where the expected detail "source=1" comes from; the
        // true argument notifies registered callbacks.
        audio.setActiveRecordingConfigurations(Collections.singletonList(
            audio.createActiveRecordingConfiguration(1, MediaRecorder.AudioSource.MIC, "other.app")), true);
        // The camera and GNSS callbacks are called directly through the activity's getters, so
        // their events are sent without shadow system services.
        activity.getCameraAvailabilityCallback().onCameraUnavailable("0");
        activity.getGnssStatusCallback().onStarted();
        // Idling runs the posted recording notification and any sends queued by the three
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> events = dart.sent("onWatchEvent");
        Map<String, Object> mic = (Map<String, Object>) events.get(0);
        assertEquals("mic", mic.get("kind"));
        assertEquals(true, mic.get("active"));
        assertEquals("source=1", mic.get("detail"));
        assertEquals("camera", ((Map<String, Object>) events.get(1)).get("kind"));
        assertEquals("0", ((Map<String, Object>) events.get(1)).get("detail"));
        assertEquals("location", ((Map<String, Object>) events.get(2)).get("kind"));

        // stop answers true and sets all three callback fields to null, which the assertions below
        // check.
        assertEquals(true, dart.call("alsero/watch", "stop", null).value);
        assertNull(activity.getAudioRecordingCallback());
        assertNull(activity.getCameraAvailabilityCallback());
        assertNull(activity.getGnssStatusCallback());
    }
}

/*
 * Robolectric tests of the defense-watch and update channels. Each test builds a resumed
 * MainActivity, wraps it in DartSide and changes shadowed system state: permissions, cameras,
 * active recordings, build tags and the install-permission flag. It then checks both the direct
 * replies and the onDefenseEvent calls the app sends back. The main looper is idled after each
 * system change so queued callbacks reach the app before events are read. awaitReply covers update
 * methods that answer after the call returns.
 */
package com.zenvivel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class DefenseAndUpdateTest {
    /**
     * The tests change the permissions and shadowed system services of this application, which are
     * the ones the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds count active recordings, with client ids 0 to count-1 and the VOICE_CALL source, then
     * publishes them with callback notification on. Idling the looper delivers the change to any
     * registered recording callback before the caller goes on. For example, recordings(2)
     * publishes ids 0 and 1.
     */
    private void recordings(int count) {
        ShadowAudioManager audio = shadowOf(app.getSystemService(AudioManager.class));
        List<android.media.AudioRecordingConfiguration> list = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(audio.createActiveRecordingConfiguration(i, MediaRecorder.AudioSource.VOICE_CALL, "other.app"));
        }
        audio.setActiveRecordingConfigurations(list, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void defenseWatchReportsSignalsWithTheActivityState() {
        // setup() takes the activity through create, start and resume, so the first event below is
        // seen while it is in the foreground.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        DartSide dart = new DartSide(controller.get());
        String watch = "alsero/defense_watch";
        assertEquals(false, dart.call(watch, "isWatching", null).value);
        // Location permission and camera "1" are put in place before start, which is why all three
        // flags in the start reply are true.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        Map<String, Object> started = (Map<String, Object>) dart.call(watch, "start", null).value;
        assertEquals(true, started.get("mic"));
        assertEquals(true, started.get("camera"));
        assertEquals(true, started.get("location"));
        assertEquals(true, dart.call(watch, "isWatching", null).value);

        // The order of the steps sets the event order: the mic event fires while resumed, then
        // pause, then the camera removal and the GNSS start. That order gives index 0 mic, 1
        // camera and 2 location.
        recordings(1);
        controller.pause();
        shadowOf(cameras).removeCamera("1");
        shadowOf(app.getSystemService(LocationManager.class)).simulateGnssStatusStarted();
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> events = dart.sent("onDefenseEvent");
        Map<String, Object> mic = (Map<String, Object>) events.get(0);
        assertEquals("mic", mic.get("kind"));
        // detail is "source=" followed by the numeric audio source of the recording.
        assertEquals("source=" + MediaRecorder.AudioSource.VOICE_CALL, mic.get("detail"));
        assertEquals(true, mic.get("foreground"));
        // callBusy is false because nothing in this test set a call as busy.
        assertEquals(false, mic.get("callBusy"));
        Map<String, Object> camera = (Map<String, Object>) events.get(1);
        assertEquals(Arrays.asList("camera", "1", false), Arrays.asList(camera.get("kind"), camera.get("detail"), camera.get("foreground")));
        assertEquals("location", ((Map<String, Object>) events.get(2)).get("kind"));

        // After stop, publishing two more recordings sends no event, so the count stays at three.
        assertEquals(true, dart.call(watch, "stop", null).value);
        recordings(2);
        assertEquals(3, dart.sent("onDefenseEvent").size());
        assertEquals(false, dart.call(watch, "isWatching", null).value);
    }

    @Test
    public void integrityReportListsItsFindingsInOrder() {
        DartSide dart = new DartSide(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get());
        // Test keys in the tags, a fingerprint starting with "generic", and the debuggable flag
        // are each set here. The expected list order differs from the order they are set in, so
        // the assertion checks the app's own ordering of findings.
        ShadowBuild.setTags("release-keys,test-keys");
        ShadowBuild.setFingerprint("generic/sdk/x");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Map<?, ?> report = (Map<?, ?>) dart.call("alsero/defense_watch", "integrityReport", null).value;
        assertEquals("android", report.get("platform"));
        assertEquals(Arrays.asList("root", "debuggable", "emulator"), report.get("findings"));
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 s in all. Each pass idles the main looper
     * so replies posted by background work are delivered. If time runs out it returns the
     * unanswered Reply, whose value and errorCode are both null.
     */
    private static DartSide.Reply awaitReply(DartSide dart, String method, Object arguments) throws Exception {
        DartSide.Reply reply = dart.call("alsero/update", method, arguments);
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateChannelAsksForPermissionAndHandsTheFileToTheInstaller() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        DartSide dart = new DartSide(activity);
        String update = "alsero/update";
        assertEquals(true, dart.call(update, "isSupported", null).value);
        // The shadow keeps this flag from test to test.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals(false, dart.call(update, "canInstall", null).value);

        // The request starts a settings screen for a result and holds the reply. Until
        // onActivityResult arrives with request code 23137, answered stays false.
        DartSide.Reply permission = dart.call(update, "requestInstallPermission", null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(23137, settings.requestCode);
        assertFalse(permission.answered);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The flag is switched to true before the result is delivered, and the held reply is
        // answered with that current state.
        activity.onActivityResult(23137, Activity.RESULT_OK, null);
        assertEquals(true, permission.value);
        // Once installs are already allowed, the same method answers at once without starting
        // anything.
        assertEquals(true, dart.call(update, "requestInstallPermission", null).value);

        // A 10-byte file is enough here, unlike the 100 KiB minimum of the presence channel's
        // installApk.
        File apk = InstallAndWatchTest.fileOf(app.getFilesDir(), "next.apk", 10);
        // Appending "x" names a file that does not exist, which this channel reports as the error
        // code "no_file" rather than false.
        assertEquals("no_file", dart.call(update, "installApk", Collections.singletonMap("path", apk.getPath() + "x")).errorCode);
        assertEquals(true, dart.call(update, "installApk", Collections.singletonMap("path", apk.getPath())).value);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer gets a content URI from the update provider under its "files" path, with
        // read permission granted through the intent flag.
        assertEquals("content://com.zenvivel.messenger.updateprovider/files/next.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Ten bytes of unwritten content cannot be parsed as a package, so inspection fails with
        // "inspect_failed".
        assertEquals("inspect_failed", awaitReply(dart, "inspectApk", Collections.singletonMap("path", apk.getPath())).errorCode);
        // Relies on the build having produced target/resources.ap_ relative to the working
        // directory; its manifest supplies the package name checked below.
        String built = new File("target/resources.ap_").getAbsolutePath();
        Map<String, Object> info = (Map<String, Object>) awaitReply(dart, "inspectApk", Collections.singletonMap("path", built)).value;
        assertEquals("com.zenvivel.messenger", info.get("packageName"));
    }
}

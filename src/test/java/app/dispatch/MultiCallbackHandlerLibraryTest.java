package app.dispatch;

import static androidx.concurrent.futures.CallbackToFutureAdapter.getFuture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.Image;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.ResolvableFuture;
import app.call.InstallPermissionHandler;
import camera.CameraHost;
import camera.ImageQueue;
import camera.OrientationWatcher;
import capture.CaptureImageNode;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.zenvivel.messenger.MainActivity;
import extractor.StreamInfo;
import flash.ScreenFlashWrapper;
import geoerrors.GeoErrorCode;
import geostatus.ServiceStatusRequest;
import intentwork.IntentTracker;
import intentwork.WorkItem;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import locationsettings.SettingsResponse;
import locationsetup.LocationStarter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;
import positioning.PositionCallbacks;
import sensors.SensorListener;
import sensors.SensorsPlugin;
import surface.SettableResult;
import surface.SurfaceOutputHandle;
import taskreplies.EntryResult;
import taskreplies.RecordResult;
import taskreplies.TaskReply;
import trackselection.SelectionParameters;
import trackselection.TrackCandidate;
import tracks.TrackGroupInfo;

@RunWith(RobolectricTestRunner.class)
public class MultiCallbackHandlerLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> out = new ArrayList<>();

    /** Answers land in out. */
    private final MethodChannel.Result result = new MethodChannel.Result() {
        public void success(Object v) { out.add("success " + v); }
        public void error(String code, String message, Object details) { out.add("error " + code); }
        public void notImplemented() { out.add("notImplemented"); }
    };

    @Test
    public void positionRepliesForwardOrRestart() {
        PositionCallbacks callbacks = new PositionCallbacks() {
            public void onPosition(Location location) { out.add(location); }
            public void onError(GeoErrorCode code) { out.add(code); }
        };
        Location location = new Location("gps");
        new MultiCallbackHandler(0, callbacks).onSuccess(location);
        new MultiCallbackHandler(0, callbacks).onSuccess(null);
        new MultiCallbackHandler(0, callbacks).onFailure(new Exception("ignored"));
        assertEquals(Arrays.asList(location, null, GeoErrorCode.errorWhileAcquiringPosition), out);

        LocationStarter starter = new LocationStarter();
        starter.pendingRequest = "high accuracy";
        new MultiCallbackHandler(23, starter).onSuccess(new SettingsResponse(null));
        assertEquals("high accuracy", starter.activeRequest);
    }

    @Test
    public void serviceStatusAnswersUsableSourcesOrDisabled() {
        MultiCallbackHandler handler = new MultiCallbackHandler(0, new ServiceStatusRequest(result));
        handler.onComplete(Tasks.forResult(new SettingsResponse(new SettingsResponse.States(false, true))));
        handler.onComplete(Tasks.forResult(new SettingsResponse(new SettingsResponse.States(false, false))));
        handler.onComplete(Tasks.forResult(new SettingsResponse(null)));
        handler.onComplete(Tasks.forResult(null));
        handler.onComplete(Tasks.forException(new Exception("no client")));
        assertEquals(Arrays.asList("success true", "success false", "success false",
            "error locationServicesDisabled", "error locationServicesDisabled"), out);
    }

    private static Image image() {
        return new Image() {
            public int getFormat() { return 0; }
            public int getWidth() { return 0; }
            public int getHeight() { return 0; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[0]; }
            public void close() {}
        };
    }

    @Test
    public void imageAvailableIsQueuedOrReachesTheCaptureNode() {
        ImageQueue queue = new ImageQueue();
        Image first = image();
        new MultiCallbackHandler(9, queue).onImageAvailable(() -> {
            out.add(queue.pendingCount);
            return first;
        });
        assertEquals(Arrays.asList(1), out);
        assertEquals(0, queue.pendingCount);
        assertEquals(Arrays.asList(first), queue.images);

        CaptureImageNode node = new CaptureImageNode();
        MultiCallbackHandler handler = new MultiCallbackHandler(0, node);
        handler.onImageAvailable(() -> null);
        assertTrue(node.failures.isEmpty());
        node.currentRequest = new CaptureImageNode.Request(7);
        handler.onImageAvailable(() -> first);
        handler.onImageAvailable(() -> null);
        IllegalStateException closed = new IllegalStateException("closed");
        handler.onImageAvailable(() -> { throw closed; });
        assertEquals(Arrays.asList(first), node.images);
        assertEquals(2, node.failures.size());
        assertEquals(7, node.failures.get(1).requestId);
        assertEquals(2, node.failures.get(0).exception.code);
        assertSame(closed, node.failures.get(1).exception.getCause());
    }

    @Test
    public void shutdownReleasesCamerasBeforeCompleting() {
        CameraHost host = new CameraHost(context, Runnable::run);
        OrientationWatcher watcher = host.orientationWatcher.getValue();
        watcher.listeners.add(rotation -> {});
        watcher.lastOrientation = 90;
        var frontReleased = ResolvableFuture.create();
        var backReleased = ResolvableFuture.create();
        host.cameraRegistry.cameras.put("0", () -> backReleased);
        host.cameraRegistry.cameras.put("1", () -> frontReleased);

        var shutdown = getFuture(new MultiCallbackHandler(8, host));
        assertTrue(host.scheduler.isShutdown());
        assertTrue(watcher.listeners.isEmpty());
        assertEquals(-1, watcher.lastOrientation);
        assertTrue(host.cameraRegistry.cameras.isEmpty());
        assertEquals(2, host.cameraRegistry.releasingCameras.size());
        assertNotNull(host.cameraRegistry.deinitCompleter);
        backReleased.set(null);
        assertFalse(shutdown.isDone());
        frontReleased.set(null);
        assertTrue(shutdown.isDone());
        assertNull(host.cameraRegistry.deinitFuture);
        assertNull(host.cameraRegistry.deinitCompleter);

        CameraHost idle = new CameraHost(context, Runnable::run);
        assertTrue(getFuture(new MultiCallbackHandler(8, idle)).isDone());
    }

    @Test
    public void settableAndSurfaceOutputKeepTheirCompleters() throws Exception {
        SettableResult settable = new SettableResult();
        var value = getFuture(new MultiCallbackHandler(27, settable));
        assertFalse(value.isDone());
        settable.completer.set("frame");
        assertEquals("frame", value.get());

        SurfaceOutputHandle output = new SurfaceOutputHandle();
        var closed = getFuture(new MultiCallbackHandler(5, output));
        output.closeCompleter.set(null);
        assertTrue(closed.isDone());
    }

    @Test
    public void applyFlashCompletesThePendingListenerOnce() {
        ScreenFlashWrapper wrapper = new ScreenFlashWrapper();
        wrapper.pendingListener = () -> out.add("flash done");
        MultiCallbackHandler handler = new MultiCallbackHandler(0, wrapper);
        handler.applyFlash();
        handler.applyFlash();
        assertEquals(Arrays.asList("flash done"), out);
        assertNull(wrapper.pendingListener);
    }

    @Test
    public void zoomStateMessageDeliversListErrorsOrChannelError() {
        MultiCallbackHandler handler = new MultiCallbackHandler(0, new ZoomStateReply(
            e -> out.add(e == null ? "ok" : e.code + "|" + e.getMessage() + "|" + e.details)));
        handler.onZoomStateMessage(Arrays.asList("zoom-failed", "No camera", "detail"));
        handler.onZoomStateMessage(Arrays.asList((Object) null));
        handler.onZoomStateMessage(null);
        assertEquals(Arrays.asList("zoom-failed|No camera|detail", "ok", "channel-error|Unable to establish connection on channel: "
            + "'dev.flutter.pigeon.camera_android_camerax.ZoomState.pigeon_newInstance'.|"), out);
    }

    @Test
    public void attachToHandsTheInnerTargetsManagerToBindings() {
        ProxyManager manager = new ProxyManager();
        Binding binding = new Binding();
        new MultiCallbackHandler(0, new MultiCallbackHandler(0, manager)).attachTo(binding);
        assertSame(binding, manager.binding);
    }

    @Test
    public void buildRequestsMakesOneCandidatePerTrack() {
        SelectionParameters parameters = new SelectionParameters();
        TrackGroupInfo group = new TrackGroupInfo(3);
        List<Object> candidates = new ArrayList<>(
            new MultiCallbackHandler(0, parameters).buildRequests(2, group, new int[] {4, 3, 0, 9}));
        assertEquals(3, candidates.size());
        for (int i = 0; i < 3; i++) {
            TrackCandidate candidate = (TrackCandidate) candidates.get(i);
            assertEquals(i, candidate.trackIndex);
            assertEquals(new int[] {4, 3, 0}[i], candidate.formatSupport);
            assertTrue(candidate.rendererIndex == 2 && candidate.trackGroup == group && candidate.parameters == parameters);
        }
    }

    @Test
    public void clampFrameIndexConvertsAndClamps() {
        MultiCallbackHandler handler = new MultiCallbackHandler(0, new StreamInfo(44100, 100000));
        assertEquals(99999, handler.clampFrameIndex(2500000));
        assertEquals(44100, handler.clampFrameIndex(1000000));
        assertEquals(0, handler.clampFrameIndex(-5));
    }

    @Test
    public void matchesAnyClassAcceptsSubclasses() {
        Button button = new Button(context);
        assertTrue(new MultiCallbackHandler(0, new Class<?>[] {ImageView.class, TextView.class}).matchesAnyClass(button));
        assertFalse(new MultiCallbackHandler(0, new Class<?>[] {ImageView.class}).matchesAnyClass(button));
        assertFalse(new MultiCallbackHandler(0, new Class<?>[0]).matchesAnyClass(button));
    }

    /** Replies land in out. */
    private void reply(int kind, int replyKind, Task<Object> task, Object... args) {
        new MultiCallbackHandler(kind, new TaskReply(replyKind, Arrays.asList(args), out::add)).onComplete(task);
    }

    @Test
    public void taskRepliesSendResultsOrFailures() {
        RecordResult record = new RecordResult();
        EntryResult entry = new EntryResult();
        reply(3, 0, Tasks.forResult("dropped"), "a");
        reply(3, 5, Tasks.forException(new IllegalStateException("gone")));
        reply(4, 3, Tasks.forResult(record), "b");
        reply(4, 4, Tasks.forResult(Arrays.asList(1, 2)));
        reply(4, 1, Tasks.forResult(entry));
        reply(4, 1, Tasks.forResult(null));
        assertEquals(Arrays.asList(Arrays.asList(null, "a"), Arrays.asList("IllegalStateException", "gone", null),
            Arrays.asList(record, "b"), Arrays.asList(Arrays.asList(1, 2)), Arrays.asList(entry), Arrays.asList((Object) null)), out);
    }

    @Test
    public void finishedTasksCompleteTheirIntentWorkItemOrTimeout() {
        Intent intent = new Intent("message");
        IntentTracker.PENDING.add(intent);
        new MultiCallbackHandler(18, intent).onComplete(Tasks.forException(new Exception()));
        assertFalse(IntentTracker.PENDING.contains(intent));

        WorkItem item = new WorkItem();
        new MultiCallbackHandler(19, item).onComplete(Tasks.forResult("ignored"));
        assertTrue(item.completion.getTask().isSuccessful());

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> timeout = scheduler.schedule(() -> {}, 1, TimeUnit.HOURS);
        new MultiCallbackHandler(20, timeout).onComplete(Tasks.forResult(null));
        assertTrue(timeout.isCancelled());
        scheduler.shutdown();
    }

    @Test
    public void fetchCompletesOnTheWorkerThread() throws Exception {
        InstallPermissionHandler updater = new InstallPermissionHandler(Robolectric.buildActivity(MainActivity.class).get());
        Thread caller = Thread.currentThread();
        List<CallbackToFutureAdapter.Completer<Object>> completer = new ArrayList<>();
        var fetched = getFuture(completer::add);
        fetched.addListener(() -> out.add(Thread.currentThread() != caller), Runnable::run);
        Object label = new MultiCallbackHandler(17, updater).attachCompleter(completer.get(0));
        assertTrue(((String) label).startsWith(updater + " [fetch@"));
        assertSame(updater, fetched.get());
        assertEquals(Arrays.asList(true), out);
    }

    @Test
    public void samplingPeriodSettersStoreAndReRegister() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        SensorsPlugin plugin = new SensorsPlugin(manager);
        SensorListener listener = new SensorListener() {
            public void onSensorChanged(SensorEvent event) {}
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };
        plugin.gyroscopeStreamHandler.sensorEventListener = listener;
        MultiCallbackHandler handler = new MultiCallbackHandler(0, plugin);
        handler.onMethodCall(new MethodCall("setGyroscopeSamplingPeriod", 5000), result);
        handler.onMethodCall(new MethodCall("setBarometerSamplingPeriod", 20000), result);
        handler.onMethodCall(new MethodCall("setProximitySamplingPeriod", 1), result);
        handler.onMethodCall(new MethodCall(null, 1), result);
        assertEquals(Arrays.asList("success null", "success null", "notImplemented", "notImplemented"), out);
        assertEquals(5000, plugin.gyroscopeStreamHandler.samplingPeriod);
        assertEquals(20000, plugin.barometerStreamHandler.samplingPeriod);
        assertTrue(Shadows.shadowOf(manager).hasListener(listener, plugin.gyroscopeStreamHandler.sensor));
        assertEquals(1, Shadows.shadowOf(manager).getListeners().size());
    }
}

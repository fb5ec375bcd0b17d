package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import capture.CameraSession;
import com.zenvivel.messenger.IncomingCallForegroundService;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.platform.PlatformPlugin;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import screen.ScreenWatcher;
import surfaces.DeferredSurface;

@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest {
    @Test
    public void eachKindRunsItsAction() {
        IncomingCallForegroundService service =
            Robolectric.buildService(IncomingCallForegroundService.class).create().get();
        new DeferredTask(service, 3, 0).run();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertEquals(3, Shadows.shadowOf(service).getStopSelfId());

        DartExecutor dart = new DartExecutor();
        List<Object> sent = new ArrayList<>();
        dart.setDartHandler("flutter/platform", (call, result) -> sent.add(call.method + call.arguments));
        PlatformPlugin plugin = new PlatformPlugin(new PlatformChannel(dart));
        new DeferredTask(plugin, 2, 1).run();
        new DeferredTask(plugin, 6, 1).run();
        assertEquals(Arrays.asList("SystemChrome.systemUIChange[true]", "SystemChrome.systemUIChange[false]"), sent);

        int[] got = {0};
        new DeferredTask((surfaces.IntCallback) v -> got[0] = v, 42, 2).run();
        assertEquals(42, got[0]);

        int[] closed = {0};
        DeferredSurface surface = () -> closed[0]++;
        LinkedHashSet<CameraSession> sessions = new LinkedHashSet<>();
        sessions.add(new CameraSession(true, new ArrayList<>(Arrays.asList(surface, surface))));
        sessions.add(new CameraSession(false, new ArrayList<>(Arrays.asList(surface))));
        sessions.add(new CameraSession(true, null));
        new DeferredTask(sessions, 4, 3).run();
        assertEquals(0, closed[0]);
        new DeferredTask(sessions, 5, 3).run();
        assertEquals(2, closed[0]);

        ScreenWatcher watcher = new ScreenWatcher();
        watcher.context = RuntimeEnvironment.getApplication();
        new DeferredTask(watcher, 0xFF00FF, 7).run();
        assertEquals(0xFF00FF, watcher.preferences().getInt("color_value", 0));
    }
}

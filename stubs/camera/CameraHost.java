/* Stand-in for the camera library's process-wide host that owns the cameras and executors. */
package camera;

import android.content.Context;

import cameracore.CameraRegistry;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;

public class CameraHost {
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /** Made on first use only, so shutdown can tell whether there is a watcher to tear down. */
    public final Lazy<OrientationWatcher> orientationWatcher;
    public final CameraRegistry cameraRegistry = new CameraRegistry();
    public final Executor callbackExecutor;

    public CameraHost(Context context, Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
        this.orientationWatcher = LazyKt.lazy(() -> new OrientationWatcher(context));
    }
}

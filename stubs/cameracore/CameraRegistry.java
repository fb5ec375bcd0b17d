/* Stand-in for the camera library's camera repository: registered cameras and their release. */
package cameracore;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CameraRegistry {
    /** A registered camera; release completes its future once the camera is closed. */
    public interface Camera {
        ListenableFuture<?> release();
    }

    public final Object lock = new Object();
    public final Map<String, Camera> cameras = new LinkedHashMap<>();
    public final Set<Camera> releasingCameras = new HashSet<>();
    public ListenableFuture<Object> deinitFuture;
    public CallbackToFutureAdapter.Completer<Object> deinitCompleter;
}

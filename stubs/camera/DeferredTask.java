/* Stand-in for the camera library's deferred steps of shutdown and fetch, picked by kind. */
package camera;

import cameracore.CameraRegistry;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** Kind 1 finishes a shutdown, kind 20 marks one camera released, kind 24 finishes a fetch. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // The deinit future is done: the host's shutdown is complete.
                ((CallbackToFutureAdapter.Completer<Object>) argument).set(null);
                return;
            case 20: {
                // One camera finished releasing; the last one completes the registry's deinit.
                CameraRegistry registry = (CameraRegistry) target;
                synchronized (registry.lock) {
                    registry.releasingCameras.remove(argument);
                    if (registry.releasingCameras.isEmpty()) {
                        if (registry.deinitCompleter != null) {
                            registry.deinitCompleter.set(null);
                        }
                        registry.deinitCompleter = null;
                        registry.deinitFuture = null;
                    }
                }
                return;
            }
            default:
                // Kind 24: the fetch runs here, off the caller's thread, and yields its target.
                ((CallbackToFutureAdapter.Completer<Object>) argument).set(target);
        }
    }
}

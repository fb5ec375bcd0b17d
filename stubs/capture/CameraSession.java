/* Stand-in for a camera capture session: its lock, open state and deferred surfaces. */
package capture;

import android.util.Log;

import java.util.ArrayList;

import surfaces.DeferredSurface;

public class CameraSession {
    /** Guards surfaces while they are walked or changed. */
    public final Object lock = new Object();
    /** The session's surfaces; null when it has none configured. */
    public ArrayList<DeferredSurface> surfaces;
    private final boolean open;

    public CameraSession(boolean open, ArrayList<DeferredSurface> surfaces) {
        this.open = open;
        this.surfaces = surfaces;
    }

    public boolean isOpen() {
        return open;
    }

    /** Writes a debug line tagged with this session. */
    public void log(String message) {
        Log.d("CameraSession", "{" + this + "} " + message);
    }
}

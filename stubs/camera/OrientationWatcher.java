/* Stand-in for the camera library's watcher that passes device rotation on to its listeners. */
package camera;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

public class OrientationWatcher {
    public final Object lock = new Object();
    public final List<IntConsumer> listeners = new ArrayList<>();
    /** -1 until a rotation is known. */
    public int lastOrientation = -1;
    public final OrientationEventListener orientationListener;

    public OrientationWatcher(Context context) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                List<IntConsumer> toNotify;
                synchronized (lock) {
                    if (orientation == lastOrientation) {
                        return;
                    }
                    lastOrientation = orientation;
                    toNotify = new ArrayList<>(listeners);
                }
                for (IntConsumer listener : toNotify) {
                    listener.accept(orientation);
                }
            }
        };
    }
}

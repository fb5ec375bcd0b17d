/* Stand-in for the camera library's screen-flash wrapper that completes the pending listener. */
package flash;

import camera.FlashDoneListener;

public class ScreenFlashWrapper {
    public final Object lock = new Object();
    public FlashDoneListener pendingListener;

    /** Tells the pending listener, if any, that the flash is applied, and forgets it. */
    public void completePending() {
        FlashDoneListener listener;
        synchronized (lock) {
            listener = pendingListener;
            pendingListener = null;
        }
        if (listener != null) {
            listener.applyFlash();
        }
    }
}

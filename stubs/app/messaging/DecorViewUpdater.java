/* Stand-in for the secure-screen task that lays an opaque overlay over an activity's decor view. */
package app.messaging;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class DecorViewUpdater implements Runnable {
    private final Activity activity;
    private final View decorView;
    private final SecureScreenController controller;

    public DecorViewUpdater(Activity activity, View decorView, SecureScreenController controller) {
        this.activity = activity;
        this.decorView = decorView;
        this.controller = controller;
    }

    /** Adds the overlay on top of the decor view and records it, unless one already exists. */
    @Override
    public void run() {
        if (controller.decorOverlay != null || !(decorView instanceof ViewGroup)) {
            return;
        }
        View overlay = new View(activity);
        overlay.setBackgroundColor(Color.BLACK);
        ((ViewGroup) decorView).addView(overlay, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.decorOverlay = overlay;
    }
}

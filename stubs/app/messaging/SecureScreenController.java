/* Stand-in for the secure-screen plugin's state: which activity it hides, and how. */
package app.messaging;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class SecureScreenController {
    /** The one activity whose screen is hidden while it is in the background. */
    public Activity protectedActivity;
    /** Which way of hiding is on; the lifecycle callbacks try them in this order. */
    public boolean coverEnabled;
    public boolean overlayEnabled;
    public boolean decorOverlayEnabled;
    /** The view laid over the decor view, or null while there is none (set by DecorViewUpdater). */
    public View decorOverlay;
    private View cover;
    private View overlay;

    /** Lays an opaque cover over the activity's content, unless one is already shown. */
    public static void showCover(SecureScreenController controller, Activity activity) {
        if (controller.cover == null) {
            controller.cover = addFullView(activity, Color.WHITE);
        }
    }

    /** Lays a dark overlay over the activity's content, unless one is already shown. */
    public static void showOverlay(SecureScreenController controller, Activity activity) {
        if (controller.overlay == null) {
            controller.overlay = addFullView(activity, Color.BLACK);
        }
    }

    public void hideCover() {
        detach(cover);
        cover = null;
    }

    public void hideOverlay() {
        detach(overlay);
        overlay = null;
    }

    public void removeDecorOverlay() {
        detach(decorOverlay);
        decorOverlay = null;
    }

    private static View addFullView(Activity activity, int color) {
        View view = new View(activity);
        view.setBackgroundColor(color);
        activity.addContentView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

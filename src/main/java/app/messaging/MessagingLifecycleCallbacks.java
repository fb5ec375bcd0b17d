package app.messaging;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.util.ArrayDeque;
import java.util.Deque;

import analytics.AnalyticsComponent;
import analyticsevents.AnalyticsLogger;
import appcore.AppContainer;
import kotlin.jvm.internal.Intrinsics;

/**
 * One callback object serves two unrelated jobs selected by mode. Every override switches on mode
 * first, and mode 1 does work only in onActivityCreated.
 */
public final class MessagingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    // 0: guards the secure screen of a SecureScreenController, 1: tracks seen message ids
    public final int mode;
    /**
     * Holds the SecureScreenController in mode 0 and the Deque of message ids in mode 1. The casts
     * in each branch depend on this pairing made by the constructors.
     */
    public final Object target;
    public MessagingLifecycleCallbacks(SecureScreenController controller) {
        this.mode = 0;
        this.target = controller;
    }
    public MessagingLifecycleCallbacks() {
        this.mode = 1;
        // The 10 is only the deque's starting capacity. ArrayDeque grows past it as ids are added.
        this.target = new ArrayDeque(10);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                return;
            default:
                Intent intent = activity.getIntent();
                if (intent != null) {
                    Bundle analyticsData = null;
                    Bundle extras = null;
                    try {
                        extras = intent.getExtras();
                        if (extras != null) {
                            String string = extras.getString("google.message_id");
                            // Falls back to the "message_id" key when "google.message_id" is
                            // absent. A null or empty id skips the duplicate check, but analytics
                            // data is still read.
                            if (string == null) {
                                String string2 = extras.getString("message_id");
                                string = string2;
                            }
                            if (!TextUtils.isEmpty(string)) {
                                Deque<String> deque = (Deque)target;
                                // An id that was already seen returns before any event is logged.
                                // This keeps a recreated activity with the same Intent from
                                // logging "_no" twice.
                                if (deque.contains(string)) {
                                    return;
                                }
                                deque.add(string);
                            }
                            analyticsData = extras.getBundle("gcm.n.analytics_data");
                        }
                    }
                    catch (RuntimeException e) {
                        Log.w("FirebaseMessaging", "Failed trying to get analytics data from Intent extras.", e);
                    }
                    // The "_no" event is logged only when "google.c.a.e" is the string "1". Any
                    // other value, or a missing bundle, logs nothing.
                    if (analyticsData == null ? false : "1".equals(analyticsData.getString("google.c.a.e"))) {
                        if (analyticsData != null) {
                            if ("1".equals(analyticsData.getString("google.c.a.tc"))) {
                                AppContainer a = AppContainer.getInstance();
                                a.ensureNotDeleted();
                                if (a.components.get(AnalyticsComponent.class) != null) {
                                    throw new ClassCastException();
                                }
                                else if (Log.isLoggable("FirebaseMessaging", 3)) {
                                    Log.d("FirebaseMessaging", "Received event with track-conversion=true. Setting user property and reengagement event");
                                    Log.w("FirebaseMessaging", "Unable to set user property for conversion tracking:  analytics library is missing");
                                }
                                else {
                                    Log.w("FirebaseMessaging", "Unable to set user property for conversion tracking:  analytics library is missing");
                                }
                            }
                            else if (Log.isLoggable("FirebaseMessaging", 3)) {
                                Log.d("FirebaseMessaging", "Received event with track-conversion=false. Do not set user property");
                            }
                        }

                        AnalyticsLogger.logEvent("_no", analyticsData);
                    }
                }
                return;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                return;
            default:
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                SecureScreenController controller = (SecureScreenController)this.target;
                Window window;
                View decorView;
                // The cover, overlay and decor-overlay branches are tried in that order, so only
                // the first enabled one applies. Each runs only for controller.protectedActivity.
                if (activity.equals(controller.protectedActivity) && controller.coverEnabled) {
                    window = activity.getWindow();
                    if (window != null) {
                        // 8192 is WindowManager.LayoutParams.FLAG_SECURE. It is cleared while
                        // paused and added back in onActivityResumed.
                        window.clearFlags(8192);
                    }
                    SecureScreenController.showCover(controller, activity);
                }
                else if (activity.equals(controller.protectedActivity) && controller.overlayEnabled) {
                    window = activity.getWindow();
                    if (window != null) {
                        window.clearFlags(8192);
                    }
                    SecureScreenController.showOverlay(controller, activity);
                }
                else if (activity.equals(controller.protectedActivity) && controller.decorOverlayEnabled) {
                    window = activity.getWindow();
                    if (window != null) {
                        window.clearFlags(8192);
                    }
                    // A decor overlay is built only when none exists, so repeated pauses do not
                    // stack overlays. The build is posted with runOnUiThread.
                    if (controller.decorOverlay == null) {
                        window = activity.getWindow();
                        if (window != null) {
                            decorView = window.getDecorView();
                            if (decorView != null) {
                                activity.runOnUiThread(new DecorViewUpdater(activity, decorView, controller));
                            }
                        }
                    }
                }
                return;
            default:
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                SecureScreenController controller = (SecureScreenController)this.target;
                Window window;
                if (activity.equals(controller.protectedActivity) && controller.coverEnabled) {
                    // The cover is removed before FLAG_SECURE is added back. This undoes the pause
                    // steps in reverse order.
                    controller.hideCover();
                    window = activity.getWindow();
                    if (window != null) {
                        window.addFlags(8192);
                    }
                }
                else if (activity.equals(controller.protectedActivity) && controller.overlayEnabled) {
                    controller.hideOverlay();
                    window = activity.getWindow();
                    if (window != null) {
                        window.addFlags(8192);
                    }
                }
                else if (activity.equals(controller.protectedActivity) && controller.decorOverlayEnabled) {
                    controller.removeDecorOverlay();
                    window = activity.getWindow();
                    if (window != null) {
                        window.addFlags(8192);
                    }
                }
                return;
            default:
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                Intrinsics.checkNotNullParameter(bundle, "outState");
                SecureScreenController controller = (SecureScreenController)this.target;
                View decorView;
                // On save the cover or overlay is shown again, but FLAG_SECURE is left as it is.
                if (activity.equals(controller.protectedActivity) && controller.coverEnabled) {
                    SecureScreenController.showCover(controller, activity);
                }
                else if (activity.equals(controller.protectedActivity) && controller.overlayEnabled) {
                    SecureScreenController.showOverlay(controller, activity);
                }
                else if (activity.equals(controller.protectedActivity) && controller.decorOverlayEnabled && controller.decorOverlay == null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        decorView = window.getDecorView();
                        if (decorView != null) {
                            activity.runOnUiThread(new DecorViewUpdater(activity, decorView, controller));
                        }
                    }
                }
                return;
            default:
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                return;
            default:
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "act");
                return;
            default:
        }
    }
}

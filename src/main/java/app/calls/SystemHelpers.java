/*
 * Groups one-line static calls into notification, font and foreground-service APIs so callers need
 * not touch those APIs directly. Each forwards its arguments unchanged, except where a fixed value
 * is supplied.
 */
package app.calls;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;

import com.zenvivel.messenger.IncomingCallForegroundService;
import com.zenvivel.messenger.OngoingCallForegroundService;

/** Thin wrappers around newer platform APIs. */
public abstract class SystemHelpers {
    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        // Passing null removes any notification delegate previously set.
        notificationManager.setNotificationDelegate(null);
    }

    public static Typeface.CustomFallbackBuilder createCustomFallbackBuilder(FontFamily fontFamily) {
        return new Typeface.CustomFallbackBuilder(fontFamily);
    }

    public static FontFamily.Builder createFontFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static void noOp() {}

    public static void setGmsNotificationDelegate(NotificationManager notificationManager) {
        // Sets the delegate to a fixed package name rather than one supplied by the caller.
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void applySystemFallback(Typeface.CustomFallbackBuilder customFallbackBuilder, String str) {
        customFallbackBuilder.setSystemFallback(str);
    }

    public static void startIncomingForeground(IncomingCallForegroundService service, int id, Notification notification) {
        // The caller supplies the notification id, but the service type is fixed at 1.
        service.startForeground(id, notification, 1);
    }

    public static void startOngoingForeground(OngoingCallForegroundService service, Notification notification, int foregroundServiceType) {
        // The notification id is fixed here, so every ongoing-call foreground start shares it,
        // while the caller picks the service type.
        service.startForeground(1095975745, notification, foregroundServiceType);
    }

    public static void noOpStub() {}
}

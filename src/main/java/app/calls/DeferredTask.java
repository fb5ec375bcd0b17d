/*
 * Packs several unrelated deferred actions into one Runnable that carries a target and an int. run
 * casts the target to the type its kind expects, so a mismatched pair throws ClassCastException.
 * The kinds cover stopping a foreground service, forwarding system UI visibility to a channel,
 * passing a value to a callback, closing camera surfaces on an error and storing a colour value.
 */
package app.calls;

import android.app.Service;
import android.content.SharedPreferences;

import io.flutter.plugin.common.MethodChannel;

import capture.CameraSession;

import com.zenvivel.messenger.IncomingCallForegroundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import screen.ScreenWatcher;

import surfaces.DeferredSurface;
import surfaces.IntCallback;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

/** Runs one action with an int argument on a target; {@link #kind} selects the action. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    public DeferredTask(Object target, int argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Service service = (IncomingCallForegroundService) this.target;
                int startId = this.argument;
                // stopSelf(startId) stops the service only if startId is its most recent start
                // request.
                service.stopSelf(startId);
                return;
            case 1:
                io.flutter.plugin.platform.PlatformPlugin platform = (io.flutter.plugin.platform.PlatformPlugin) this.target;
                int systemUiFlags = this.argument;
                PlatformChannel holder = platform.platformChannel;
                // Bit 4 is View.SYSTEM_UI_FLAG_FULLSCREEN. Flags 6 have it set and send false;
                // flags 2 lack it and send true.
                if ((systemUiFlags & 4) == 0) {
                    ((MethodChannel) holder.channel).invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
                    return;
                } else {
                    ((MethodChannel) holder.channel).invokeMethod("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
                    return;
                }
            case 2:
                ((IntCallback) this.target).onValue(this.argument);
                return;
            case 3:
                for (CameraSession session : (LinkedHashSet<CameraSession>) this.target) {
                    int errorCode = this.argument;
                    // Only error code 5 acts; any other code leaves every session untouched.
                    if (errorCode == 5) {
                        // Holding the session lock keeps the surface list from changing while it
                        // is walked and closed.
                        synchronized (session.lock) {
                            if (session.isOpen() && session.surfaces != null) {
                                session.log("Close DeferrableSurfaces for CameraDevice error.");
                                ArrayList surfaces = session.surfaces;
                                int size = surfaces.size();
                                int index = 0;
                                // Size is read once, so the loop visits exactly the surfaces
                                // present when it started.
                                while (index < size) {
                                    Object surface = surfaces.get(index);
                                    index++;
                                    ((DeferredSurface) surface).close();
                                }
                            }
                        }
                    }
                }
                return;
            default:
                ScreenWatcher watcher = (ScreenWatcher) this.target;
                int colorValue = this.argument;
                SharedPreferences.Editor edit = watcher.preferences().edit();
                // apply writes the preference asynchronously, so the value may not yet be on disk
                // when run returns.
                edit.putInt("color_value", colorValue).apply();
                return;
        }
    }
}

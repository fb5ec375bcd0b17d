package app.calls;

import android.bluetooth.le.AdvertiseCallback;

/**
 * Advertising results are ignored.
 */
public final class PresenceAdvertiseCallback extends AdvertiseCallback {
}

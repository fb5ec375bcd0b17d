package app.platform;

import android.bluetooth.le.AdvertiseCallback;

/**
 * Overrides nothing, so advertise results reach only the base handlers.
 */
public final class BleAdvertiseCallback extends AdvertiseCallback {
}

package app.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.zenvivel.messenger.MainActivity;

/**
 * Hands each presence scan result to MainActivity.recordScanResult.
 */
public final class BleScanCallback extends ScanCallback {
    public final int kind;
    public final MainActivity activity;

    public BleScanCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        MainActivity.recordScanResult(this.activity, result);
    }
}

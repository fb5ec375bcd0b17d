/*
 * Adapts camera availability to one of two targets chosen by kind: kind 0 posts camera events for
 * a MainActivity's sensor watch, kind 1 reports a camera in use to a DefenseMonitor.
 */
package app.calls;

import android.hardware.camera2.CameraManager;

import app.platform.CameraEventPoster;

import com.zenvivel.messenger.MainActivity;

public final class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
    public final int kind;
    public final Object target;

    public CameraAvailabilityCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCameraAvailable(String cameraId) {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                // Mode 0 reports the camera as no longer in use.
                activity.mainHandler.post(new CameraEventPoster(activity, cameraId, 0));
                return;
            default:
                super.onCameraAvailable(cameraId);
                return;
        }
    }

    @Override
    public final void onCameraUnavailable(String cameraId) {
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                activity.mainHandler.post(new CameraEventPoster(activity, cameraId, 1));
                return;
            default:
                ((DefenseMonitor) this.target).reportEvent("camera", cameraId);
                return;
        }
    }
}

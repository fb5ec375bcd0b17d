/* Stand-in for the camera library's capture node: images and errors of the current request. */
package capture;

import android.media.Image;

import processing.CaptureFailure;

import java.util.ArrayList;
import java.util.List;

public class CaptureImageNode {
    /** A capture request in progress. */
    public static final class Request {
        public final int requestId;

        public Request(int requestId) {
            this.requestId = requestId;
        }
    }

    public Request currentRequest;
    public final List<Image> images = new ArrayList<>();
    public final List<CaptureFailure> failures = new ArrayList<>();

    public void onImage(Image image) {
        images.add(image);
    }

    public void onCaptureError(CaptureFailure failure) {
        failures.add(failure);
    }
}

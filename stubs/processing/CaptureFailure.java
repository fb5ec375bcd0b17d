/* Stand-in for the camera library's capture failure: a request id with its exception. */
package processing;

import camera.CaptureException;

public final class CaptureFailure {
    public final int requestId;
    public final CaptureException exception;

    public CaptureFailure(int requestId, CaptureException exception) {
        this.requestId = requestId;
        this.exception = exception;
    }
}

/* Stand-in for the camera library's capture error: an exception with an error code. */
package camera;

public class CaptureException extends Exception {
    public final int code;

    public CaptureException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}

/* Stand-in for the camera plugin's generated channel error: code, message and details. */
package app.dispatch;

public class ChannelError extends RuntimeException {
    public final String code;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}

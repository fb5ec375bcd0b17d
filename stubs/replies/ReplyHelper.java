/* Stand-in for the camera plugin's generated helpers that hand a channel error to a callback. */
package replies;

import android.util.Log;

import app.dispatch.ChannelError;

import java.util.function.Consumer;

public final class ReplyHelper {
    private ReplyHelper() {}

    /** Logs the error under the API's name and passes it to callback. */
    public static void deliverError(
            ChannelError error, String apiName, Consumer<ChannelError> callback) {
        Log.w(apiName, error.code + ": " + error.getMessage());
        callback.accept(error);
    }

    /** Builds the channel error from its parts and delivers it. */
    public static void deliverChannelError(String code, String message, Object details,
            String apiName, Consumer<ChannelError> callback) {
        deliverError(new ChannelError(code, message, details), apiName, callback);
    }
}

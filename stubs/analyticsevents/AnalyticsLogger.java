/* Stand-in for the messaging analytics logger: writes each named event with its data to the log. */
package analyticsevents;

import android.os.Bundle;
import android.util.Log;

public final class AnalyticsLogger {
    private AnalyticsLogger() {}

    /** Logs the event name and its parameters (null when there are none) under this tag. */
    public static void logEvent(String event, Bundle params) {
        StringBuilder data = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                data.append(data.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i("AnalyticsLogger", "Logging event " + event + " {" + data + "}");
    }
}

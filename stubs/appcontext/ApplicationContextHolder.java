/* Stand-in for the holder of the application context, set at start. */
package appcontext;

import android.content.Context;

public final class ApplicationContextHolder {
    private ApplicationContextHolder() {}

    /** The application context. */
    public static Context context;
}

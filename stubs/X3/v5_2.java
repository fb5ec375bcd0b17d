/* Stand-in for the holder of the application context, set at start. */
package X3;

import android.content.Context;

public final class v5_2 {
    private v5_2() {}

    /** The application context. */
    public static Context a;
}

/* Stand-in for the location services check. */
package Y2;

import android.content.Context;
import android.location.LocationManager;

public final class i_2 {
    private i_2() {}

    /** True when location services are on for context. */
    public static boolean a(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}

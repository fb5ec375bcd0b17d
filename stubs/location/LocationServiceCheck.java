/* Stand-in for the location services check. */
package location;

import android.content.Context;
import android.location.LocationManager;

public final class LocationServiceCheck {
    private LocationServiceCheck() {}

    /** True when location services are on for context. */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}

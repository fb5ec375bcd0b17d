/* Stand-in for the location plugin's callbacks that receive a position or an error. */
package positioning;

import android.location.Location;

import geoerrors.GeoErrorCode;

public interface PositionCallbacks {
    void onPosition(Location location);

    void onError(GeoErrorCode errorCode);
}

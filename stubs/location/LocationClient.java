/* Stand-in for a location client: its context and its listeners. */
package location;

import android.content.Context;

import geoerrors.GeoErrorCode;

public class LocationClient {
    /** Receives location errors. */
    public interface ErrorListener {
        void onError(GeoErrorCode code);
    }

    /** The client's listeners; errorListener gets errors. */
    public static class Listeners {
        public ErrorListener errorListener;
    }

    public final Context context;
    public final Listeners listeners = new Listeners();

    public LocationClient(Context context) {
        this.context = context;
    }
}

/* Stand-in for the location plugin's error codes; the name is the code sent to Dart. */
package geoerrors;

public enum GeoErrorCode {
    errorWhileAcquiringPosition(
        "An unexpected error occurred while trying to acquire the device's position."),
    locationServicesDisabled("Location services are disabled.");

    private final String description;

    GeoErrorCode(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}

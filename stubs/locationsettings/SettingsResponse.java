/* Stand-in for the location services' settings response: which location sources are usable. */
package locationsettings;

public class SettingsResponse {
    public static final class States {
        public final boolean gpsUsable;
        public final boolean networkUsable;

        public States(boolean gpsUsable, boolean networkUsable) {
            this.gpsUsable = gpsUsable;
            this.networkUsable = networkUsable;
        }
    }

    public static final class Result {
        /** Null when the check reported no states. */
        public final States states;

        public Result(States states) {
            this.states = states;
        }
    }

    public final Result result;

    public SettingsResponse(States states) {
        this.result = new Result(states);
    }
}

/* Stand-in for the location plugin's GNSS counters that GnssCallback kind 1 fills. */
package location;

public class GnssStats {
    public int satelliteCount;
    public double usedInFix;
}

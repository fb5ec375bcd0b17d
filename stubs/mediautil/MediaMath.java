/* Stand-in for the media player's math helpers. */
package mediautil;

public final class MediaMath {
    private MediaMath() {}

    /** value limited to min..max. */
    public static long constrain(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}

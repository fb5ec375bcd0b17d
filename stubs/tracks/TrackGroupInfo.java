/* Stand-in for the media player's track group: how many tracks it holds. */
package tracks;

public class TrackGroupInfo {
    public final int length;

    public TrackGroupInfo(int length) {
        this.length = length;
    }
}

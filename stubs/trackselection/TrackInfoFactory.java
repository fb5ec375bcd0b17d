/* Stand-in for the media player's factory of candidate tracks for one renderer's track group. */
package trackselection;

import immutable.FixedCollection;
import tracks.TrackGroupInfo;

public interface TrackInfoFactory {
    FixedCollection buildRequests(
        int rendererIndex, TrackGroupInfo trackGroup, int[] formatSupport);
}

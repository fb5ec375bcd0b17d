/* Stand-in for an audio track handle: its sinks and its id. */
package audiotrack;

import org.webrtc.AudioTrackSink;

public interface AudioTrackHandle {
    void removeSink(AudioTrackSink sink);

    void addSink(AudioTrackSink sink);

    String id();
}

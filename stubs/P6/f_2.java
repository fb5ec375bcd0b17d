/* Stand-in for an audio track handle: its sinks and its id. */
package P6;

import org.webrtc.AudioTrackSink;

public interface f_2 {
    void d(AudioTrackSink sink);

    void f(AudioTrackSink sink);

    String id();
}

/* Stand-in for the video plugin's message codec; INSTANCE is its one instance. */
package video;

import io.flutter.plugin.common.MethodCodec;

public class VideoEventCodec implements MethodCodec {
    public static final VideoEventCodec INSTANCE = new VideoEventCodec();

    private VideoEventCodec() {}
}

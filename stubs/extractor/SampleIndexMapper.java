/* Stand-in for the media player's mapper from a time in microseconds to a sample index. */
package extractor;

public interface SampleIndexMapper {
    long clampFrameIndex(long timeUs);
}

/* Stand-in for a camera surface that is provided later and can be closed. */
package surfaces;

public interface DeferredSurface {
    /** Releases the surface; a closed surface is not handed out again. */
    void close();
}

/* Stand-in for a remote call: runs against a client and a completion source. */
package G3;

public interface m_2 {
    void accept(Object client, Object completionSource);
}

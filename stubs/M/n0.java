/* Stand-in for a resource that the tag-17 failure path closes. */
package M;

public interface n0 {
    void close();
}

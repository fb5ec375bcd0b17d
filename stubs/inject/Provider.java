/* Stand-in for a provider of one value. */
package inject;

public interface Provider {
    Object get();
}

/* Stand-in for a provider of one value. */
package Q6;

public interface a_2 {
    Object get();
}

/* Stand-in for a success listener taking one value. */
package G3;

public interface j_2 {
    void i(Object value);
}

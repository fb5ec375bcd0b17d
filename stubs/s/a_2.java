/* Stand-in for a plain function from one value to another. */
package s;

public interface a_2 {
    Object apply_2(Object input);
}

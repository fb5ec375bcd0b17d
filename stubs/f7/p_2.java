/* Stand-in for a function of two arguments. */
package f7;

public interface p_2 {
    Object invoke(Object first, Object second);
}

/* Stand-in for an async function: maps an input to a future. */
package m4;

public interface b_2 {
    d_2 apply(Object input);
}

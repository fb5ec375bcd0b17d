/* Stand-in for a continuation; no member is called. */
package X6;

public interface h_2 {
}

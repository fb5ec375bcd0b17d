/* Stand-in for a flow of values; no member is called. */
package t7;

public interface g_2 {
}

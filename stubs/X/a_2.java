/* Stand-in for a marker interface the plugin class carries; no member is called. */
package X;

public interface a_2 {
}

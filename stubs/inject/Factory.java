/* Stand-in for a marker interface the plugin class carries; no member is called. */
package inject;

public interface Factory {
}

/* Stand-in for the fresh object tag 12 starts with; no member is called. */
package app.messaging;

public class InitialDelegate {
}

/* Stand-in for the camera plugin's proxy manager; it knows the binding it is attached to. */
package app.dispatch;

public class ProxyManager {
    public Binding binding;
}

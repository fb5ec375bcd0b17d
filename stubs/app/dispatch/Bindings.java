/* Stand-in for the camera plugin's helper that attaches a proxy manager to a binding. */
package app.dispatch;

public final class Bindings {
    private Bindings() {}

    public static void attach(Binding binding, ProxyManager manager) {
        manager.binding = binding;
    }
}

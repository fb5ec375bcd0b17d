/* Stand-in for a notifier that hands one event to a listener. */
package location;

public interface ListenerNotifier {
    void notifyListener(Object listener);
}

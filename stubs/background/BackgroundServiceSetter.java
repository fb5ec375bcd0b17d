/* Stand-in for the action run when the background service is set. */
package background;

public interface BackgroundServiceSetter {
    void setBackgroundService();
}

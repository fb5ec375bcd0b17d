/* Stand-in for the app-wide component container: one instance holding components by type. */
package appcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppContainer {
    private static AppContainer instance;
    /** Registered components, keyed by the class they serve; absent ones read as null. */
    public final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private volatile boolean deleted;

    private AppContainer() {}

    /** The one container of the process, made on first use. */
    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }

    /** Throws once the container has been deleted, so no component is read from a dead one. */
    public void ensureNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("AppContainer was deleted");
        }
    }
}

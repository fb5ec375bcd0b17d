/* Stand-in for the camera library's shared executors: a direct one and a background worker. */
package support;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorSource {
    private ExecutorSource() {}

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "worker");
        t.setDaemon(true);
        return t;
    });

    /** Runs each task on the calling thread. */
    public static Executor immediate() {
        return Runnable::run;
    }

    /** Runs each task on a background thread. */
    public static Executor worker() {
        return WORKER;
    }
}

/* Stand-in for the camera library's listenable future: completes once, then runs its listeners. */
package listenable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PendingResult {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    private Object value;

    /** Runs listener on executor once this result is done, right away when it already is. */
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (!done) {
                listeners.add(() -> executor.execute(listener));
                return;
            }
        }
        executor.execute(listener);
    }

    /** Completes with value; a second completion is ignored and returns false. */
    public boolean complete(Object value) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            this.value = value;
            notifyAll();
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    /** Waits until done and returns the value. */
    public synchronized Object get() throws InterruptedException {
        while (!done) {
            wait();
        }
        return value;
    }
}

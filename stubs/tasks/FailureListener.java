/* Stand-in for the services library's listener given a failed task's exception. */
package tasks;

public interface FailureListener {
    void onError(Exception exception);
}

/* Stand-in for the services library's listener told when a task finishes either way. */
package tasks;

public interface CompleteListener {
    void onFutureComplete(TaskHandle task);
}

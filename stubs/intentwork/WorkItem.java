/* Stand-in for the messaging library's unit of work, finished through its completion source. */
package intentwork;

import com.google.android.gms.tasks.TaskCompletionSource;

public class WorkItem {
    public final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
}

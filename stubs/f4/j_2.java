/* Stand-in for a task completion source: completed once by the remote callback. */
package f4;

import java.util.concurrent.CompletableFuture;

public class j_2 extends CompletableFuture<Object> {
}

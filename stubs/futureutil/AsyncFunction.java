/* Stand-in for an async function: maps an input to a future. */
package futureutil;

import com.google.common.util.concurrent.ListenableFuture;

public interface AsyncFunction {
    ListenableFuture apply(Object input);
}

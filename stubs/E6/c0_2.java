/* Stand-in for a coroutine deferred: a value completed once, normally or with an error. */
package E6;

import java.util.concurrent.CompletableFuture;

public class c0_2 extends CompletableFuture<Object> {
}

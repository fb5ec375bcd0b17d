/* Stand-in for a listenable future of one value. */
package m4;

import java.util.concurrent.CompletableFuture;

public class d_2 extends CompletableFuture<Object> {
}

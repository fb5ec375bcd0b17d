/* Stand-in for the error that counts as a normal, empty completion. */
package deferred;

public class EmptyCompletionException extends RuntimeException {
    public EmptyCompletionException(String message) {
        super(message);
    }
}

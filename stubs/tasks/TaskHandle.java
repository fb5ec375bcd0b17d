/* Stand-in for the services library's finished task: a result or the exception it failed with. */
package tasks;

public final class TaskHandle {
    private final Object result;
    private final Exception exception;

    private TaskHandle(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static TaskHandle forResult(Object result) {
        return new TaskHandle(result, null);
    }

    public static TaskHandle forException(Exception exception) {
        return new TaskHandle(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result of a successful task; a failed one throws its exception, wrapped. */
    public Object getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}

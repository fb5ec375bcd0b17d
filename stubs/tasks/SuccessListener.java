/* Stand-in for the services library's listener given a successful task's value. */
package tasks;

public interface SuccessListener {
    void onResult(Object value);
}

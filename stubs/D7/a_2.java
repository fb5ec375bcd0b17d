/* Stand-in for the action run when the background service is set. */
package D7;

public interface a_2 {
    void a();
}

/* Stand-in for a task run on success. */
package c0;

public interface j_2 {
    void run();
}

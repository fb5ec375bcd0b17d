/* Stand-in for the error that counts as a normal, empty completion. */
package M;

public class o_2 extends RuntimeException {
    public o_2(String message) {
        super(message);
    }
}

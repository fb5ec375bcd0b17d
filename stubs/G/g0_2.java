/* Stand-in for a registered item; b set means it stays registered. */
package G;

public class g0_2 {
    public boolean b;

    public g0_2(boolean b) {
        this.b = b;
    }
}

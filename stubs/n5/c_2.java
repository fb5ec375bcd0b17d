/* Stand-in for a tagged holder of the shared events object r. */
package n5;

public class c_2 {
    public final int type;
    public final Object r;

    public c_2(int type, Object r) {
        this.type = type;
        this.r = r;
    }
}

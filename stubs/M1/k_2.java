/* Stand-in for an item keyed by the ids in e. */
package M1;

public class k_2 {
    public final long[] e;

    public k_2(long... e) {
        this.e = e;
    }
}

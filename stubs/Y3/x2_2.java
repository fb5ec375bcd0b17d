/* Stand-in for the factory of an atomic state cell. */
package Y3;

import p7.d_2;

public final class x2_2 {
    private x2_2() {}

    /** A new state cell holding initial. */
    public static d_2 c(Object initial) {
        return new d_2(initial);
    }
}

/* Stand-in for an owner of a registered-items list s. */
package J;

import java.util.ArrayList;

public class y_2 {
    public final ArrayList<Object> s = new ArrayList<>();
}

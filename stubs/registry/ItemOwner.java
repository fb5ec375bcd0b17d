/* Stand-in for an owner of a list of registered items. */
package registry;

import java.util.ArrayList;

public class ItemOwner {
    public final ArrayList<Object> items = new ArrayList<>();
}

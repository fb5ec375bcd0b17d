/* Stand-in for an item keyed by its ids. */
package keyed;

public class KeyedItem {
    public final long[] ids;

    public KeyedItem(long... ids) {
        this.ids = ids;
    }
}

/* Stand-in for a list's layout manager: width, paddings and children of its parent. */
package recycler;

import android.view.View;
import android.view.ViewGroup;

public class LayoutManager {
    private final ViewGroup parent;
    /** The parent's width, taken when the manager is made. */
    public int width;

    public LayoutManager(ViewGroup parent) {
        this.parent = parent;
        this.width = parent.getWidth();
    }

    /** The parent's left padding. */
    public int getPaddingLeft() {
        return parent.getPaddingLeft();
    }

    /** The parent's right padding. */
    public int getPaddingRight() {
        return parent.getPaddingRight();
    }

    /** The parent's child at index. */
    public View getChildAt(int index) {
        return parent.getChildAt(index);
    }
}

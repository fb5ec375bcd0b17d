/* Stand-in for a list's layout manager: width, paddings and children of its parent. */
package B2;

import android.view.View;
import android.view.ViewGroup;

public class y_2 {
    private final ViewGroup parent;
    /** The parent's width, taken when the manager is made. */
    public int f;

    public y_2(ViewGroup parent) {
        this.parent = parent;
        this.f = parent.getWidth();
    }

    /** The parent's left padding. */
    public int s() {
        return parent.getPaddingLeft();
    }

    /** The parent's right padding. */
    public int t() {
        return parent.getPaddingRight();
    }

    /** The parent's child at index. */
    public View o(int index) {
        return parent.getChildAt(index);
    }
}

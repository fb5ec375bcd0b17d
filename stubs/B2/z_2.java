/* Stand-in for a list's child layout params: margins plus the decor insets in a. */
package B2;

import android.graphics.Rect;
import android.view.ViewGroup;

public class z_2 extends ViewGroup.MarginLayoutParams {
    /** The decorations' insets around the child. */
    public final Rect a = new Rect();

    public z_2(int width, int height) {
        super(width, height);
    }
}

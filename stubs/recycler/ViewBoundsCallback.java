/* Stand-in for a list's view-bounds callback: child lookup, parent edges and child edges. */
package recycler;

import android.view.View;

public interface ViewBoundsCallback {
    /** The child at index. */
    View getChildAt(int index);

    /** The parent's start edge (its left padding). */
    int getParentStart();

    /** The parent's end edge (its width less its right padding). */
    int getParentEnd();

    /** The child's left edge, decor inset and margin included. */
    int getChildStart(View view);

    /** The child's right edge, decor inset and margin included. */
    int getChildEnd(View view);
}

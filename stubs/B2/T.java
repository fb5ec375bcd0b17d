/* Stand-in for a list's view-bounds callback: child lookup, parent edges and child edges. */
package B2;

import android.view.View;

public interface T {
    /** The child at index. */
    View h(int index);

    /** The parent's start edge (its left padding). */
    int e();

    /** The parent's end edge (its width less its right padding). */
    int g();

    /** The child's left edge, decor inset and margin included. */
    int b(View view);

    /** The child's right edge, decor inset and margin included. */
    int k(View view);
}

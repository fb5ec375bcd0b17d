/* Stand-in for the view-matching interface that tells whether a view is of a wanted class. */
package viewmatch;

import android.view.View;

public interface ViewMatcher {
    boolean matchesAnyClass(View view);
}

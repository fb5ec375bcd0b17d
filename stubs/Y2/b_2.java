/* Stand-in for a location client: its context b and its listeners c. */
package Y2;

import android.content.Context;

public class b_2 {
    /** Receives location errors. */
    public interface ErrorListener {
        void b(X2.c_2 code);
    }

    /** The client's listeners; g gets errors. */
    public static class Listeners {
        public ErrorListener g;
    }

    public final Context b;
    public final Listeners c = new Listeners();

    public b_2(Context b) {
        this.b = b;
    }
}

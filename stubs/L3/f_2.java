/* Stand-in for the status callback binder that completes a completion source. */
package L3;

import android.os.Binder;
import android.os.Parcel;

public class f_2 extends Binder {
    public final int type;
    private final f4.j_2 source;

    public f_2(int type, f4.j_2 source) {
        this.type = type;
        this.source = source;
    }

    /** A status 0 completes the source with null, any other status fails it. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        int status = data.readInt();
        if (status == 0) {
            source.complete(null);
        } else {
            source.completeExceptionally(new IllegalStateException("status " + status));
        }
        return true;
    }
}

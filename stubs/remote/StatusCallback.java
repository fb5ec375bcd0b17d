/* Stand-in for the status callback binder that completes a completion source. */
package remote;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.tasks.TaskCompletionSource;

public class StatusCallback extends Binder {
    public final int type;
    private final TaskCompletionSource<Object> source;

    public StatusCallback(int type, TaskCompletionSource<Object> source) {
        this.type = type;
        this.source = source;
    }

    /** A status 0 completes the source with null, any other status fails it. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        int status = data.readInt();
        if (status == 0) {
            source.setResult(null);
        } else {
            source.setException(new IllegalStateException("status " + status));
        }
        return true;
    }
}

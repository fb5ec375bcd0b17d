/* Stand-in for a binder proxy base: its descriptor h and a one-way transact. */
package S3;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final IBinder remote;
    /** The service's interface descriptor. */
    public final String h;

    public a_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.h = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends data one-way with code, then recycles it. */
    public void e(Parcel data, int code) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}

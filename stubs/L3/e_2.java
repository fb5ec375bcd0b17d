/* Stand-in for the remote service proxy the client is connected to. */
package L3;

import android.os.IBinder;

public class e_2 extends S3.a_2 {
    public e_2(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}

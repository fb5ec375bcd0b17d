/* Stand-in for the parcel helper that writes a typed parcelable. */
package S3;

import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 {
    private c_2() {}

    /** Writes 0 for null, else 1 and the parcelable's own fields. */
    public static void c(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}

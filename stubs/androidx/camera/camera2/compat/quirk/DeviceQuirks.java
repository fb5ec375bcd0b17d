/* Stand-in for the device quirks registry: the loaded quirk of a class, or null. */
package androidx.camera.camera2.compat.quirk;

import java.util.ArrayList;
import java.util.List;

public final class DeviceQuirks {
    private DeviceQuirks() {}

    /** The quirks that apply to this device. */
    public static final List<Object> quirks = new ArrayList<>();

    public static <T> T get(Class<T> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirkClass.cast(quirk);
            }
        }
        return null;
    }
}

/* Stand-in for CameraX's quirk of devices that crop camera output extra. */
package androidx.camera.camera2.compat.quirk;

public class ExtraCroppingQuirk {
}

/* Stand-in for the camera library's image queue: counts announced images, then takes them in. */
package camera;

import android.media.Image;

import cameracore.ImageReaderHandle;

import java.util.ArrayList;
import java.util.List;

public class ImageQueue {
    public final Object lock = new Object();
    /** Images announced by the reader and not yet taken in. */
    public int pendingCount;
    public final List<Image> images = new ArrayList<>();

    /** Takes the reader's latest image into the queue; the announced image is no longer pending. */
    public void handleImageAvailable(ImageReaderHandle reader) {
        Image image = reader.acquireLatestImage();
        synchronized (lock) {
            pendingCount--;
            if (image != null) {
                images.add(image);
            }
        }
    }
}

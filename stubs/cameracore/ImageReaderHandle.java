/* Stand-in for the camera library's image reader; acquireLatestImage may give null or throw. */
package cameracore;

import android.media.Image;

public interface ImageReaderHandle {
    Image acquireLatestImage();
}

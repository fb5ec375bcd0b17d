/* Stand-in for the camera library's listener told that an image reader has an image. */
package cameracore;

public interface ImageAvailableListener {
    void onImageAvailable(ImageReaderHandle reader);
}

/* Stand-in for the camera library's screen-flash listener, told when the flash is applied. */
package camera;

public interface FlashDoneListener {
    void applyFlash();
}

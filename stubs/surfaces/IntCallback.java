/* Stand-in for a callback that receives one int value. */
package surfaces;

public interface IntCallback {
    void onValue(int value);
}

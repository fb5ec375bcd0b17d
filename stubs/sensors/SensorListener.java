/* Stand-in for the sensors plugin's listener of one sensor's events. */
package sensors;

import android.hardware.SensorEventListener;

public interface SensorListener extends SensorEventListener {
}

/* Stand-in for the sensors plugin's stream of one sensor: manager, sensor, listener, period. */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorStreamHandler {
    public final SensorManager sensorManager;
    public final Sensor sensor;
    /** Null while nobody listens to the stream. */
    public SensorListener sensorEventListener;
    /** A SENSOR_DELAY constant or microseconds between events, used at the next registration. */
    public int samplingPeriod = SensorManager.SENSOR_DELAY_NORMAL;

    public SensorStreamHandler(SensorManager sensorManager, Sensor sensor) {
        this.sensorManager = sensorManager;
        this.sensor = sensor;
    }
}

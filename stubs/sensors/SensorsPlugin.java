/* Stand-in for the sensors plugin: one stream handler per sensor type. */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorsPlugin {
    public final SensorStreamHandler accelerometerStreamHandler;
    public final SensorStreamHandler userAccelStreamHandler;
    public final SensorStreamHandler gyroscopeStreamHandler;
    public final SensorStreamHandler magnetometerStreamHandler;
    public final SensorStreamHandler barometerStreamHandler;

    /**
     * The real plugin builds its handlers with event channels when attached to an engine; this
     * stub only builds them.
     */
    public SensorsPlugin(SensorManager sensorManager) {
        accelerometerStreamHandler = stream(sensorManager, Sensor.TYPE_ACCELEROMETER);
        userAccelStreamHandler = stream(sensorManager, Sensor.TYPE_LINEAR_ACCELERATION);
        gyroscopeStreamHandler = stream(sensorManager, Sensor.TYPE_GYROSCOPE);
        magnetometerStreamHandler = stream(sensorManager, Sensor.TYPE_MAGNETIC_FIELD);
        barometerStreamHandler = stream(sensorManager, Sensor.TYPE_PRESSURE);
    }

    private static SensorStreamHandler stream(SensorManager sensorManager, int type) {
        return new SensorStreamHandler(sensorManager, sensorManager.getDefaultSensor(type));
    }
}

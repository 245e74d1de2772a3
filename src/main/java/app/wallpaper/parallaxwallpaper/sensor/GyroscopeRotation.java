/*
 * Integrates gyroscope angular velocity into a running rotation. After the first event, each event
 * builds a small delta quaternion from the rate and the elapsed time and multiplies it into the
 * shared quaternion. A w-negated copy is then converted into the shared matrix that getOrientation
 * reads, with both shared updates held under the inherited lock.
 */
package app.wallpaper.parallaxwallpaper.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import app.wallpaper.parallaxwallpaper.geometry.Quaternion;

public class GyroscopeRotation extends SensorOrientationListener {

    private long lastTimestamp;
    private Quaternion orientation = new Quaternion();
    private final Quaternion deltaRotation = new Quaternion();
    private double angularSpeed = 0.0;

    public GyroscopeRotation(SensorManager sensorManager) {
        super(sensorManager);
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first event only records its timestamp, because there is no interval to
            // integrate yet.
            if (lastTimestamp != 0) {

                // Timestamps are in nanoseconds; two events 20,000,000 ns apart give a dT of 0.02
                // s.
                final float dT = (event.timestamp - lastTimestamp) * 0.000000001f;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                angularSpeed = Math.sqrt((x * x + y * y + z * z));

                if (angularSpeed > 0.1f) {
                    x /= angularSpeed;
                    y /= angularSpeed;
                    z /= angularSpeed;
                }

                // Half the angle turned during dT; 2 rad/s over 0.02 s gives 0.02.
                double thetaOverTwo = angularSpeed * dT / 2;
                double SinThetaOverTwo = Math.sin(thetaOverTwo);
                double CosThetaOverTwo = Math.cos(thetaOverTwo);

                deltaRotation.setX((float) (SinThetaOverTwo * x));
                deltaRotation.setY((float) (SinThetaOverTwo * y));
                deltaRotation.setZ((float) (SinThetaOverTwo * z));
                deltaRotation.setW(-(float) CosThetaOverTwo);

                synchronized (lock) {
                    // quaternion is both the operand and the result, so Quaternion.multiply takes
                    // its copy-first path.
                    deltaRotation.multiply(quaternion, quaternion);
                }

                orientation.setFromQuaternion(quaternion);
                orientation.setWInverse(-orientation.getWComponent());
                synchronized (lock) {
                    SensorManager.getRotationMatrixFromVector(matrix.values, orientation.getValues());
                }
            }
            lastTimestamp = event.timestamp;
        }

    }

}

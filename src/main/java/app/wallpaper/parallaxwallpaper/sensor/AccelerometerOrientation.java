/*
 * Estimates pitch and roll from gravity: accelerometer readings are low-pass filtered as they
 * arrive, and getOrientation turns the smoothed vector into two angles without using the inherited
 * rotation matrix.
 */
package app.wallpaper.parallaxwallpaper.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class AccelerometerOrientation extends SensorOrientationListener {

    /**
     * Weight kept from the previous estimate, so each reading moves it 20 % of the way; from 0, a
     * steady 10 gives 2, then 3.6.
     */
    private static final float FILTER_VALUE = 0.8f;
    private final float[] smoothedAcceleration = new float[3];

    public AccelerometerOrientation(SensorManager sensorManager) {
        super(sensorManager);
        sensors.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }


    /**
     * Calculates the orientation based on the accelerometer output.
     *
     * @param angles 3-dimensional vector onto which the orientation will be written.
     */
    @Override
    public void getOrientation(float[] angles) {

        final double alpha = 2 * Math.PI;

        // Adding and then subtracting alpha cancels, leaving the negated atan2 angle in radians;
        // angles[0] keeps whatever the caller passed in.
        angles[1] = (float) (alpha - Math.atan2(smoothedAcceleration[1], smoothedAcceleration[2]) - alpha);
        angles[2] = (float) (alpha - Math.atan2(smoothedAcceleration[0], smoothedAcceleration[2]) - alpha);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Update the accelerometer vector with a lowpass filter
        smoothedAcceleration[0] = FILTER_VALUE * smoothedAcceleration[0] + (1 - FILTER_VALUE) * event.values[0];
        smoothedAcceleration[1] = FILTER_VALUE * smoothedAcceleration[1] + (1 - FILTER_VALUE) * event.values[1];
        smoothedAcceleration[2] = FILTER_VALUE * smoothedAcceleration[2] + (1 - FILTER_VALUE) * event.values[2];
    }

}

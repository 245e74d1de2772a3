/*
 * Base class for sensor-driven orientation sources: subclass constructors add sensors to the list,
 * start and stop register and unregister each sensor, and a rotation matrix written from sensor
 * callbacks is read by getOrientation under a shared lock.
 */
package app.wallpaper.parallaxwallpaper.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.wallpaper.parallaxwallpaper.geometry.Matrix4;
import app.wallpaper.parallaxwallpaper.geometry.Quaternion;

import java.util.ArrayList;
import java.util.List;

public abstract class SensorOrientationListener implements SensorEventListener {

    protected final Quaternion quaternion;
    protected List<Sensor> sensors = new ArrayList<Sensor>();
    protected SensorManager sensorManager;
    protected final Matrix4 matrix;
    protected final Object lock = new Object();

    public SensorOrientationListener(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        this.matrix = new Matrix4();
        this.quaternion = new Quaternion();
    }

    public void start() {
        for (Sensor sensor : sensors) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Fills vector with azimuth, pitch and roll in radians taken from the current rotation matrix,
     * so vector needs at least three elements.
     */
    public void getOrientation(float[] vector) {
        synchronized (lock) {
            SensorManager.getOrientation(matrix.values, vector);
        }
    }

    public void stop() {
        for (Sensor sensor : sensors) {
            sensorManager.unregisterListener(this, sensor);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //Nothing
    }
}

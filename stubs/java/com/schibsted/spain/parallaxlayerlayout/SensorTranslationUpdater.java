package com.schibsted.spain.parallaxlayerlayout;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Stand-in for Parallax Layer Layout's sensor updater (the library is not served here): while
 * registered, the device's tilt from the accelerometer moves the layout it is subscribed to.
 */
public class SensorTranslationUpdater implements ParallaxLayerLayout.TranslationUpdater, SensorEventListener {

    private final SensorManager sensorManager;
    private ParallaxLayerLayout layout;

    public SensorTranslationUpdater(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensorManager() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensorManager() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void subscribe(ParallaxLayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void unSubscribe() {
        layout = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (layout != null) {
            float x = Math.max(-1f, Math.min(1f, -event.values[0] / SensorManager.GRAVITY_EARTH));
            float y = Math.max(-1f, Math.min(1f, event.values[1] / SensorManager.GRAVITY_EARTH));
            layout.updateTranslations(x, y);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

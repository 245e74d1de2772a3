/*
 * Runs the parallax renderer as a libGDX live wallpaper, feeding it settings from default
 * preferences and its own device-orientation provider. onCreateApplication builds the renderer
 * from the stored wallpaper path, registers this service for preference changes, and subscribes
 * onVisibilityChanged to visibilitySubject. Each engine from onCreateEngine pushes its resume and
 * pause events through a filter that lets only linkedEngine's events reach that subject. Visible
 * events resume the renderer, which starts a gyroscope or accelerometer provider; hidden events
 * pause it and record whether the screen went off. A change to any preference key that does not
 * contain the lwp_preferences name reapplies every setting.
 */
package app.wallpaper.parallaxwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import app.wallpaper.parallaxwallpaper.core.Test3dParallax;
import app.wallpaper.parallaxwallpaper.sensor.AccelerometerOrientation;
import app.wallpaper.parallaxwallpaper.sensor.GyroscopeRotation;
import app.wallpaper.parallaxwallpaper.sensor.SensorOrientationListener;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

import java.io.File;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class WallPaperService extends AndroidLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
    PublishSubject<Boolean> visibilitySubject = PublishSubject.create();
    private boolean panningEnabled = false;
    private boolean screenOff = false;

    /**
     * Reads every setting and pushes it into wallpaperRenderer; it runs from the renderer's create
     * and on each qualifying preference change.
     */
    private void applyPreferences() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each invert flag becomes a sign: true gives -1 and false gives 1.
        wallpaperRenderer.setPichInversion(sharedPrefs.getBoolean("invertpitch", false) ? -1 : 1);
        wallpaperRenderer.setRollInversion(sharedPrefs.getBoolean("invertroll", false) ? -1 : 1);

        String pref_wallpaper = sharedPrefs.getString("pref_wallpaper", "internal:data-cloud-moon");
        if (pref_wallpaper == null) {
            pref_wallpaper = "internal:data-cloud-moon";
        }
        // Stored values carry an "internal:" or "external:" prefix. For external ones, the path
        // after the prefix is resolved against external storage, and when that file is missing the
        // built-in data-cloud-moon set is used instead.
        if (pref_wallpaper.startsWith("external:")) {
            File file = new File(pref_wallpaper.substring("external:".length()));
            Log.d("LOL", "a" + file.getAbsolutePath());
            if (!new File(Environment.getExternalStorageDirectory(), file.getAbsolutePath()).exists()) {
                pref_wallpaper = "internal:data-cloud-moon";
            }
        }
        wallpaperRenderer.setNewDirectory(pref_wallpaper);

        // The colour is stored as four semicolon-separated numbers, and only the first three are
        // passed on, so "255;128;0;255" gives 255, 128, 0. A value with fewer than three parts or
        // a non-numeric part throws here.
        String[] lightColor = sharedPrefs.getString("pref_lightcolor", "255;255;255;255").split(";");
        panningEnabled = sharedPrefs.getBoolean("homepanning", true);
        wallpaperRenderer.enableHUD(sharedPrefs.getBoolean("showhud", false));
        wallpaperRenderer.setLightColor(Integer.parseInt(lightColor[0]), Integer.parseInt(lightColor[1]), Integer.parseInt(lightColor[2]));
        wallpaperRenderer.changeShaderFilter(sharedPrefs.getString("shaderpref", "-default.glsl"));
        // Both levels default to 5 when no seek value is stored.
        wallpaperRenderer.setRollAndPitchLevel(sharedPrefs.getInt("rolllevel_seek", 5), sharedPrefs.getInt("pitchlevel_seek", 5));
        wallpaperRenderer.setInvertLayerSpeed(sharedPrefs.getBoolean("invertlayerspeed", false));
    }

    public Boolean isActiveEngine(LiveWallpaperEngine engine, Boolean visible) {
        // Only the engine identical to linkedEngine passes. The visible argument is ignored.
        if (linkedEngine == engine) {
            return true;
        } else {
            return false;
        }
    }

    public class ParallaxRenderer extends Test3dParallax implements AndroidWallpaperListener {
        private SensorOrientationListener orientationProvider;

        public ParallaxRenderer(String base_dir) {
            super(base_dir);
        }

        @Override
        public void offsetChange(float offset_x, float offset_y, float xStep, float yStep, int xPixels, int yPixels) {
            // Panning moves the camera against the pixel offset at a tenth of its size, using
            // integer division: xPixels -545 gives -54, so moveCameraX receives 54.
            if (panningEnabled) moveCameraX(-(xPixels / 10));
        }

        @Override
        public void previewStateChange(boolean preview) {
        }

        public void create() {
            super.create();
            applyPreferences();
        }

        public void resume() {
            super.resume();
            SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            // A gyroscope is preferred when the device has one; otherwise the accelerometer
            // provider is used. A new provider is created and started on every resume, and pause
            // stops it.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
                orientationProvider = new GyroscopeRotation(sensorManager);
            } else {
                orientationProvider = new AccelerometerOrientation(sensorManager);
            }
            setProviderSmoothFactor(0.35f);
            orientationProvider.start();
            setOrientationProvider(orientationProvider);
        }

        @Override
        public void iconDropped(int width, int height) {
        }

        public void pause() {
            super.pause();
            // The null check covers a pause that arrives before any resume has created a provider.
            if (this.orientationProvider != null) this.orientationProvider.stop();
        }
    }

    public void onVisibilityChanged(Boolean visible) {
        if (visible) {
            wallpaperRenderer.resume();
            // When the wallpaper reappears after the screen had been off, the camera is bumped by
            // 225; otherwise it is bumped by 0.
            wallpaperRenderer.bumpCameraPosition(screenOff ? 225 : 0, screenOff);
        } else {
            wallpaperRenderer.pause();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Screen state is recorded only when the wallpaper is hidden, so the next visible
            // event can tell whether the screen was turned off in between.
            screenOff = !powerManager.isScreenOn();
        }
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

        // libGDX's own sensor input is switched off; orientation comes from the provider set in
        // ParallaxRenderer.resume.
        cfg.useAccelerometer = false;
        cfg.useGyroscope = false;
        cfg.useCompass = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
        String pref_wallpaper = prefs.getString("pref_wallpaper", "internal:data-cloud-moon");
        // Unlike applyPreferences, this check tests the path after the prefix as given, not
        // relative to external storage.
        if (pref_wallpaper.startsWith("external:")) {
            File file = new File(pref_wallpaper.substring("external:".length()));
            if (!file.exists()) {
                pref_wallpaper = "internal:data-cloud-moon";
            }
        }
        wallpaperRenderer = new ParallaxRenderer(pref_wallpaper);
        initialize(wallpaperRenderer, cfg);

        // PublishSubject delivers only events emitted after a subscription, so visibility changes
        // sent before this point are not seen by onVisibilityChanged.
        this.visibilitySubject.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                onVisibilityChanged(visible);
            }
        });
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        final LiveWallpaperEngine engine = new LiveWallpaperEngine();
        // Above API 14 the engine has offset notifications enabled; on older releases touch events
        // are enabled instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            engine.setOffsetNotificationsEnabled(true);
        } else {
            engine.setTouchEventsEnabled(true);
        }
        // Forward visibility changes only while this engine is the active one
        engine.visibility.filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean visible) {
                return isActiveEngine(engine, visible);
            }
        }).subscribe(visibilitySubject);
        return engine;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys containing that name are skipped; any other key reapplies all settings, not only
        // the one that changed.
        if (!key.contains("app.parallaxwallpaper.lwp_preferences")) {
            applyPreferences();
        }
    }

    private class LiveWallpaperEngine extends AndroidLiveWallpaperService.AndroidWallpaperEngine {
        PublishSubject<Boolean> visibility = PublishSubject.create();

        /**
         * visibility receives true before super.onResume() runs.
         */
        public void onResume() {
            visibility.onNext(true);
            super.onResume();
        }

        /**
         * visibility receives false before super.onPause() runs.
         */
        public void onPause() {
            visibility.onNext(false);
            super.onPause();
        }
    }

    /**
     * Assigned in onCreateApplication(). applyPreferences and onVisibilityChanged dereference it,
     * so they must not run before that point.
     */
    private Test3dParallax wallpaperRenderer;
}

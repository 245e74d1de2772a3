/*
 * Drives the app's live-wallpaper renderer without a device. headlessLibGdx puts libGDX's headless
 * globals in place with a GL20 proxy over GlStandIn, a 480x800 screen, external files rooted at
 * Robolectric's external storage and a logger that keeps every line. start then builds the service
 * and runs the renderer's first frames. Tests change preferences, sensors or engines and read the
 * outcome from the logged POSITION lines, GlStandIn's counters and the shadow SensorManager's
 * listeners. gl and log belong to each test instance, while the Gdx globals are static and are
 * pointed at them again before every test.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import app.wallpaper.parallaxwallpaper.core.BlurUtils;
import app.wallpaper.parallaxwallpaper.core.LayerPositionManager2;
import app.wallpaper.parallaxwallpaper.core.Test3dParallax;
import app.wallpaper.parallaxwallpaper.sensor.AccelerometerOrientation;
import app.wallpaper.parallaxwallpaper.sensor.GyroscopeRotation;
import app.wallpaper.parallaxwallpaper.sensor.SensorOrientationListener;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import glstandin.GlStandIn;

/**
 * The live wallpaper as libGDX runs it: the service makes its renderer, which runs on libGDX's
 * headless backend with the GL stand-in, observed through its own debug log and the GL calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WallPaperServiceTest {

    /** The host's part of libGDX's Android backend, which can't run here: it keeps what the service hands it. */
    public static class HostedWallPaperService extends WallPaperService {
        /**
         * These hold what the service passes to initialize: tests take the renderer from listener
         * and check the backend sensor flags on config.
         */
        ApplicationListener listener;
        AndroidApplicationConfiguration config;

        /**
         * Stands in for the backend's initialize, so no Android libGDX application is made and the
         * listener's lifecycle is driven by start and frames instead.
         */
        @Override
        public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
            this.listener = listener;
            this.config = config;
        }

        /**
         * setLinkedEngine is the backend's own method; an engine of another type fails the cast
         * with ClassCastException.
         */
        void link(WallpaperService.Engine engine) {
            setLinkedEngine((AndroidWallpaperEngine) engine);
        }
    }

    /**
     * Path under external storage where an installed wallpaper lives; its parent is the
     * .wallpapers folder that zips are extracted into, and pref_wallpaper names it with an
     * external: prefix.
     */
    static final String LOTUS = "/Android/data/app.wallpaper.parallaxwallpaper/.wallpapers/3D_lotus";

    final GlStandIn gl = new GlStandIn();
    /**
     * Each logged line as tag, a space and the message; ranges reads it and then clears it.
     */
    final List<String> log = new ArrayList<>();
    SharedPreferences prefs;
    SensorManager sensors;
    HostedWallPaperService service;
    ApplicationListener renderer;

    @Before
    public void headlessLibGdx() {
        // Gdx.app is static and may remain from an earlier test, so the headless application is
        // only made when none exists. The globals below are set after it because its constructor
        // installs its own Gdx.files and Gdx.graphics.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
        }
        // Both GL globals are one proxy, so calls through either reach gl.
        Gdx.gl = Gdx.gl20 = GlStandIn.create(gl);
        // A fixed 480x800 screen; start passes the same size to resize.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 480;
            }

            @Override
            public int getHeight() {
                return 800;
            }
        };
        // Android's backend resolves external files under the device's external storage
        final Files files = new HeadlessFiles();
        // Only external is rerouted: external("a/b") becomes absolute of the storage path plus
        // "/a/b". Every other Files method goes to the headless implementation unchanged.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (proxy, method, args) ->
                method.getName().equals("external") ? files.absolute(Environment.getExternalStorageDirectory() + "/" + args[0])
                        : method.invoke(files, args));
        // Every logger method (log, debug, error) appends its first two arguments to log; a third,
        // Throwable argument is dropped.
        Gdx.app.setApplicationLogger((ApplicationLogger) Proxy.newProxyInstance(ApplicationLogger.class.getClassLoader(),
                new Class[]{ApplicationLogger.class}, (proxy, method, args) -> log.add(args[0] + " " + args[1])));
        // Only an accelerometer is registered here, so the gyroscope path is reached only after a
        // test adds one.
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Makes the service and its renderer as libGDX does, and runs the renderer's first frames. */
    void start() {
        service = Robolectric.setupService(HostedWallPaperService.class);
        // listener is read only after onCreateApplication, the call through which the service
        // reaches initialize.
        service.onCreateApplication();
        renderer = service.listener;
        // create and then resize, in libGDX's order and with the MockGraphics size, before any
        // render.
        renderer.create();
        renderer.resize(480, 800);
        frames();
    }

    /**
     * Three renders per call. Tests that change a preference call this before reading ranges or GL
     * counters, so the change has been applied by then.
     */
    void frames() {
        for (int i = 0; i < 3; i++) {
            renderer.render();
        }
    }

    /** Each layer's horizontal range from the renderer's debug log since the last call. */
    List<Float> ranges() {
        List<Float> ranges = new ArrayList<>();
        for (String line : log) {
            if (line.startsWith("POSITION[")) {
                // Takes the text between "maxX" and the first " - ": a line holding "maxX12.5 - "
                // gives 12.5.
                ranges.add(Float.parseFloat(line.substring(line.indexOf("maxX") + 4, line.indexOf(" - "))));
            }
        }
        // Clearing means the next call sees only lines logged after this one, which is how tests
        // compare ranges before and after a change.
        log.clear();
        return ranges;
    }

    int drawsPerFrame() {
        // The counter is reset before one render, so the result is the glDraw calls of exactly
        // that frame.
        gl.draws = 0;
        renderer.render();
        return gl.draws;
    }

    @Test
    public void drawsOnePlanePerLayerOfTheDefaultAndOfAnInstalledWallpaper() {
        start();
        // None of libGDX's own sensor flags is requested; the resume test shows the renderer
        // registers its sensor listener itself.
        assertFalse(service.config.useAccelerometer || service.config.useGyroscope || service.config.useCompass);
        // The default wallpaper gives three POSITION lines and three draws per frame, one for each
        // layer.
        assertEquals(3, ranges().size());
        assertEquals(3, drawsPerFrame());

        File wallpapers = new File(Environment.getExternalStorageDirectory(), LOTUS).getParentFile();
        new Unzipper("stubs/server/" + Host.SERVER_FOLDER + "/3D_lotus.zip", wallpapers.getPath() + "/").extract();
        prefs.edit().putString("pref_wallpaper", "external:" + LOTUS).commit();
        // A new service and renderer pick up the changed pref_wallpaper; 3D_lotus gives four
        // layers, so four lines and four draws.
        start();
        assertEquals(4, ranges().size());
        assertEquals(4, drawsPerFrame());
    }

    @Test
    public void aPreferenceChangeReappliesTheSettingsAtTheNextFrames() {
        start();
        List<Float> level5 = ranges();
        // Before any change, the first layer's range is wider than the third's.
        assertTrue(level5.get(0) > level5.get(2));

        prefs.edit().putInt("rolllevel_seek", 10).commit();
        frames();
        List<Float> level10 = ranges();
        // rolllevel_seek set to 10 must exactly double each range, within 0.01: a first range of
        // 6.0 must then read 12.0.
        assertEquals(2 * level5.get(0), level10.get(0), 0.01);
        assertEquals(2 * level5.get(2), level10.get(2), 0.01);

        prefs.edit().putBoolean("invertlayerspeed", true).commit();
        frames();
        List<Float> inverted = ranges();
        // invertlayerspeed swaps the ranges end for end: the first layer gets what the third had,
        // and the third gets what the first had.
        assertEquals(level10.get(2), inverted.get(0), 0.01);
        assertEquals(level10.get(0), inverted.get(2), 0.01);

        prefs.edit().putString("shaderpref", "-grayscale.glsl").commit();
        frames();
        String grayscale = Gdx.files.internal("glsl/fragments-grayscale.glsl").readString();
        // The last shader source compiled must end with the whole grayscale fragment file, read
        // here through Gdx.files.internal.
        assertTrue(gl.shaderSources.get(gl.shaderSources.size() - 1).endsWith(grayscale));

        int withoutHud = drawsPerFrame();
        prefs.edit().putBoolean("showhud", true).commit();
        frames();
        // The HUD is checked only by turning it on adding draw calls to a frame.
        assertTrue(drawsPerFrame() > withoutHud);
    }

    SensorOrientationListener provider() {
        // Throws if no listener is registered or if the first one is not a
        // SensorOrientationListener.
        return (SensorOrientationListener) shadowOf(sensors).getListeners().get(0);
    }

    @Test
    public void resumeReadsTheGyroscopeWhenThereIsOneElseTheAccelerometer() {
        start();
        renderer.resume();
        // resume is what registers a listener; with only the accelerometer present it must be an
        // AccelerometerOrientation.
        assertTrue(provider() instanceof AccelerometerOrientation);
        // Sixty identical readings of (0, 5, 5). Because y equals z, angles[1] must be -pi/4, and
        // because x is 0, angles[2] must be 0.
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 5, 5}).build());
        }
        float[] angles = new float[3];
        provider().getOrientation(angles);
        assertEquals(-Math.PI / 4, angles[1], 0.01);
        assertEquals(0, angles[2], 0.01);
        renderer.pause();
        // pause must unregister the listener, leaving none.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // With a gyroscope added after pause, the next resume must choose GyroscopeRotation.
        renderer.resume();
        assertTrue(provider() instanceof GyroscopeRotation);
        Sensor gyroscope = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Timestamps are in nanoseconds: 1.5e9 - 1e9 is 0.5 s at 1 rad/s about z. That turns 0.5
        // rad, which angles[0] must report as -0.5.
        for (long timestamp : new long[]{1_000_000_000L, 1_500_000_000L}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(new float[]{0, 0, 1}).setTimestamp(timestamp).build());
        }
        provider().getOrientation(angles);
        assertEquals(-0.5, angles[0], 0.001);
        assertEquals(0, angles[1], 0.001);
    }

    /** An engine shown or hidden; libGDX's backend then reaches for its GL app, which the host can't run here. */
    static void show(WallpaperService.Engine engine, boolean visible) {
        // The engine acts on the sensors before the backend reaches for its GL app, which is null
        // here. The catch keeps that effect, and the message check still fails any other
        // NullPointerException.
        try {
            if (visible) {
                ((HostedWallPaperService.AndroidWallpaperEngine) engine).onResume();
            } else {
                ((HostedWallPaperService.AndroidWallpaperEngine) engine).onPause();
            }
        } catch (NullPointerException backendWithoutGlApp) {
            assertTrue(backendWithoutGlApp.getMessage().contains(".app"));
        }
    }

    @Test
    public void onlyTheLinkedEngineShowsAndHidesTheWallpaper() {
        start();
        WallpaperService.Engine linked = service.onCreateEngine();
        WallpaperService.Engine other = service.onCreateEngine();
        // The flag is private, so it is read by reflection; an engine from onCreateEngine must ask
        // for offset notifications, checked here on the one left unlinked.
        int wantsOffsets = ReflectionHelpers.getStaticField(WindowManager.LayoutParams.class, "PRIVATE_FLAG_WANTS_OFFSET_NOTIFICATIONS");
        assertEquals(wantsOffsets, (int) ReflectionHelpers.getField(other, "mWindowPrivateFlags") & wantsOffsets);
        service.link(linked);

        // Only the linked engine's visibility reaches the renderer: showing it registers one
        // listener, hiding the other leaves that listener, and hiding the linked one removes it.
        show(linked, true);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        show(other, false);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        show(linked, false);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aTiltMovesALayerAcrossItsRangeAndStopsAtItsEdge() {
        LayerPositionManager2 layer = new LayerPositionManager2(2, 10, 20, null, null);
        Vector3 position = new Vector3();
        layer.calculateNewPosition(position, 30, -25, false, false);
        // The first constructor argument becomes z every time; a tilt of (30, -25) with both flags
        // off gives x -5 and y 10.
        assertEquals(new Vector3(-5, 10, 2), position);
        layer.calculateNewPosition(position, 30, -25, true, true);
        // Setting both flags flips the signs of x and y for the same tilt.
        assertEquals(new Vector3(5, -10, 2), position);
        layer.calculateNewPosition(position, 100, -80, true, true);
        // 10 and 20 are where x and y stop: a tilt that would go past them gives exactly 10 and
        // -20.
        assertEquals(new Vector3(10, -20, 2), position);
    }

    @Test
    public void theBlurOptionUploadsBlurredHalfSizeLayers() {
        start();
        // Before blurring, the last upload is the full 480x800 screen.
        assertEquals("480x800", gl.textureSizes.get(gl.textureSizes.size() - 1));
        ((Test3dParallax) renderer).setUseBlurEffect(true, 2, 1);
        gl.textureSizes.clear();
        frames();
        // Each of the three default layers is expected to be uploaded again at half size, 240x400,
        // with three textures deleted; the list was cleared just before, so only these frames
        // count.
        assertEquals(List.of("240x400", "240x400", "240x400"), gl.textureSizes);
        assertEquals(3, gl.deletedTextures);
    }

    @Test
    public void aFirstLayerSmallerThanTheScreenStillGetsACameraAndARange() throws Exception {
        start();
        File small = new File(Environment.getExternalStorageDirectory(), "small");
        small.mkdirs();
        java.nio.file.Files.write(new File(small, "info.json").toPath(), "{\"layerNames\": [\"layer_0.png\"]}".getBytes());
        // A single 100x100 layer, smaller than the 480x800 screen.
        PixmapIO.writePNG(Gdx.files.absolute(small + "/layer_0.png"), new Pixmap(100, 100, Pixmap.Format.RGBA8888));
        prefs.edit().putString("pref_wallpaper", "external:/small").commit();
        // Drops the lines from start so the next call sees only the frame below.
        ranges();

        // The frame runs on a daemon thread with a 10 s join, so a render that never returns fails
        // the isAlive check instead of hanging the run.
        Thread frame = new Thread(renderer::render);
        frame.setDaemon(true);
        frame.start();
        frame.join(10000);
        assertFalse(frame.isAlive());
        List<Float> range = ranges();
        assertEquals(1, range.size());
        assertTrue(range.get(0) > 0);
    }

    @Test
    public void aBlurSpreadsABrightPixelToItsNeighboursAndKeepsAUniformImage() {
        int[] dot = new int[25];
        dot[12] = 0xffffffff;
        int[] blurred = BlurUtils.blur(dot, 5, 5, 1, 1);
        // With a single white pixel at the centre (index 12), the diagonal neighbour at index 6
        // (row 1, column 1 of the 5-wide grid) must equal the centre in every byte, alpha
        // included. The corner, two steps away, must stay 0.
        assertEquals(0x1c1c1c1c, blurred[6]);
        assertEquals(0x1c1c1c1c, blurred[12]);
        assertEquals(0, blurred[0]);
        int[] grey = new int[25];
        Arrays.fill(grey, 0x80808080);
        // A uniform image must come back unchanged with other last arguments, here 2 and 3.
        assertArrayEquals(grey, BlurUtils.blur(grey, 5, 5, 2, 3));

        Pixmap rgb = new Pixmap(4, 4, Pixmap.Format.RGB888);
        rgb.setColor(Color.RED);
        rgb.fill();
        rgb.drawPixel(1, 1, Color.rgba8888(Color.WHITE));
        Pixmap copy = BlurUtils.blur(rgb, 0, 0, 4, 4, 0, 0, 4, 4, 1, 1, false);
        // The RGB888 input gives an RGBA8888 copy.
        assertEquals(Pixmap.Format.RGBA8888, copy.getFormat());
        assertEquals(Color.rgba8888(Color.RED), copy.getPixel(3, 3));
        int nearWhite = copy.getPixel(2, 2);
        // In an RGBA8888 int, bits 16 to 23 are green and the low byte is alpha: at (2,2) some of
        // the white's green has spread into the red, and alpha stays full.
        assertTrue((nearWhite >>> 16 & 0xff) > 0 && (nearWhite & 0xff) == 0xff);

        try {
            // 10 bytes instead of the 16 that a 2x2 RGBA image needs must be refused with this
            // message.
            BlurUtils.blur(ByteBuffer.allocate(10), 2, 2, 1, 1);
            fail();
        } catch (IllegalArgumentException wrongLength) {
            assertEquals("inputRGBA must be in RGBA format", wrongLength.getMessage());
        }
    }
}

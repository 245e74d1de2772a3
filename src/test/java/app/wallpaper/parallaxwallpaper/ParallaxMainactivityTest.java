/*
 * Runs the main screen's first-run setup against the test server: copying the bundled wallpapers
 * to storage, fetching the wallpaper list and enabling Start after a fixed delay. Also covers
 * setup while offline and the recovery when the stored list is truncated or its download drops
 * mid-body.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ParallaxMainactivityTest {

    SharedPreferences prefs;

    @Before
    public void ready() throws Exception {
        Host.ready();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @Test
    public void firstRunCopiesTheBundledWallpapersFetchesTheListAndEnablesStartEightSecondsLater() throws Exception {
        // A one-element array so the lambda can record the clock time at which copydata is
        // written.
        long[] parsedAt = new long[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, key) -> {
            if ("copydata".equals(key)) {
                parsedAt[0] = SystemClock.uptimeMillis();
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(listener);
        ParallaxMainactivity main = Host.launchMain();
        View start = main.findViewById(R.id.btn_start);
        // copydata is written once copying and the list fetch are done, but Start stays disabled
        // for now.
        assertTrue(Host.until(() -> prefs.getBoolean("copydata", false)));
        assertFalse(start.isEnabled());

        String[] bundled = main.getAssets().list("wp");
        // Eight bundled folders; AssetListShadow makes list return folder names instead of every
        // file.
        assertEquals(8, bundled.length);
        for (String name : bundled) {
            for (String file : main.getAssets().list("wp/" + name)) {
                assertTrue(name + "/" + file, new File(Host.wallpapers(), name + "/" + file).isFile());
            }
        }
        // The server list's names, stored as a JSON array.
        assertEquals("[\"3D_lotus\",\"night_forest\"]", prefs.getString("download_wp", null));

        assertTrue(Host.until(start::isEnabled));
        // Start is enabled 8000 ms of looper time after copydata was written, within 20 ms to
        // allow for until()'s 10 ms steps.
        assertEquals(8000, SystemClock.uptimeMillis() - parsedAt[0], 20);
        assertEquals(View.GONE, main.findViewById(R.id.rl_loadingview).getVisibility());

        // A later launch with copydata already stored enables Start at once and skips setup.
        ParallaxMainactivity again = Robolectric.buildActivity(ParallaxMainactivity.class).setup().get();
        assertTrue(again.findViewById(R.id.btn_start).isEnabled());
        again.findViewById(R.id.btn_start).performClick();
        assertTrue(Host.follow(again) instanceof ParallaxWallpaperListActivity);
    }

    @Test
    public void offlineSetupToastsAndEnablesStartWithoutSettingUp() throws Exception {
        ParallaxSplashactivity splash = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();
        Host.until(splash::isFinishing);
        // Goes offline after the splash has finished but before the main screen is created, so
        // only the main screen sees no network.
        Host.online(false);
        Activity main = Host.follow(splash);
        assertTrue(Host.until(() -> "Please connect to internet! ".equals(ShadowToast.getTextOfLatestToast())));
        // Start is enabled after the delay even though nothing was set up.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(main.findViewById(R.id.btn_start).isEnabled());
        assertFalse(prefs.contains("copydata"));
    }

    /** The list's copy as a download that dropped, or one that can't be read, left it. */
    File list() {
        return new File(Host.wallpapers(), "parallax_wp.json");
    }

    void setUpUntilStart() throws Exception {
        ParallaxMainactivity main = Host.launchMain();
        assertTrue(Host.until(main.findViewById(R.id.btn_start)::isEnabled));
    }

    @Test
    public void aListThatCantBeReadOrADroppedDownloadIsFetchedAgainAtTheNextStart() throws Exception {
        Host.wallpapers().mkdirs();
        // A truncated JSON array, as a download cut short would leave.
        Files.write(list().toPath(), "[{\"parallax_wp\": \"3D_lo".getBytes());
        setUpUntilStart();
        // The unreadable copy is deleted and neither preference is written.
        assertFalse(list().exists());
        assertFalse(prefs.contains("copydata") || prefs.contains("download_wp"));

        // Port 0 picks any free port on loopback, with a backlog of one connection.
        ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket connection = dropping.accept()) {
                connection.getInputStream().read(new byte[4096]);
                OutputStream out = connection.getOutputStream();
                // Promises a 1000-byte body but sends only a short fragment of it.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n[{\"parallax_wp\": \"3D_lo".getBytes());
                out.flush();
                Thread.sleep(500);
                // Linger with a zero timeout makes the close reset the connection, so the client's
                // read fails mid-body instead of seeing a clean end.
                connection.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        List<Runnable> copy = new ArrayList<>();
        // Queues the setup's AsyncTask instead of running it, so the list address can be pointed
        // at the dropping server before the task starts.
        ShadowPausedAsyncTask.overrideExecutor(copy::add);
        ParallaxMainactivity main = Robolectric.buildActivity(ParallaxMainactivity.class).setup().get();
        // Restores the normal executor for later tasks.
        ShadowPausedAsyncTask.reset();
        WallpaperUtils.wallpaperListUrl = "http://localhost:" + dropping.getLocalPort() + "/x/parallax_wp.json";
        // Runs the queued task with the dropping server's address in place.
        copy.get(0).run();
        assertTrue(Host.until(main.findViewById(R.id.btn_start)::isEnabled));
        dropping.close();
        // The partial download is not kept and copydata stays unset.
        assertFalse(list().exists());
        assertFalse(prefs.contains("copydata"));

        // The next start sets up fully and stores the list.
        setUpUntilStart();
        assertTrue(prefs.getBoolean("copydata", false));
        assertEquals("[\"3D_lotus\",\"night_forest\"]", prefs.getString("download_wp", null));
    }
}

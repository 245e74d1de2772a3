/*
 * Static helpers that set up the Robolectric environment and drive activities through it. ready()
 * resets the shared static lists, then sets up the signed install, permission, mounted storage,
 * network and server. The launch helpers chain splash, main screen and grid by following each
 * activity's last started intent. until() advances the paused main looper while letting background
 * threads run.
 */
package app.wallpaper.parallaxwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import wallpaperserver.WallpaperServer;

/**
 * The host's part that Android plays on a device: the installed package's signing certificate,
 * the storage permission, the network state and the wallpaper server.
 */
public class Host {

    /** The certificate the app is signed with here; the server stand-in's folder is named after it. */
    public static final String CERTIFICATE = "3082010a0282010100c0ffee11223344";
    /**
     * What the splash stores under getPackagenamee for this certificate, as its test asserts.
     */
    public static final String SERVER_FOLDER = "-1473685811";

    /**
     * Copied once at class load, before any test changes the static list, so ready() can restore
     * it.
     */
    private static final List<Integer> BUNDLED_THUMBNAILS = new ArrayList<>(WallpaperUtils.thumbnailResIds);

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void install() throws Exception {
        PackageManager packageManager = app().getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(app().getPackageName(), 0);
        // Replaces the package's signatures with the one test certificate before reinstalling it
        // in the shadow package manager.
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        shadowOf(packageManager).installPackage(info);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Everything a signed, online install with its storage permission and server has, in a new process. */
    public static void ready() throws Exception {
        // These static lists outlive a single test, so each ready() starts from the bundled
        // thumbnails and no installed names.
        WallpaperUtils.thumbnailResIds = new ArrayList<>(BUNDLED_THUMBNAILS);
        WallpaperUtils.installedNames = new ArrayList<>();
        install();
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        online(true);
        WallpaperServer.start();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the class named by the intent's component and runs it through create, start and
        // resume with that intent, so getIntent() in the new activity returns it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen as the launcher's splash opens it. */
    public static ParallaxMainactivity launchMain() throws Exception {
        Activity splash = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();
        // Waits for the splash to finish before taking its started intent.
        until(splash::isFinishing);
        return (ParallaxMainactivity) follow(splash);
    }

    /** The installed wallpapers' grid, reached through a first run's setup and Start. */
    public static ParallaxWallpaperListActivity launchGrid() throws Exception {
        ParallaxMainactivity main = launchMain();
        View start = main.findViewById(R.id.btn_start);
        // Start stays disabled until first-run setup completes.
        until(start::isEnabled);
        start.performClick();
        return (ParallaxWallpaperListActivity) follow(main);
    }

    /** Taps the grid's or list's item at the position, scrolling it into view first. */
    public static void tap(RecyclerView list, int position, int viewId) throws Exception {
        list.scrollToPosition(position);
        // scrollToPosition lays the item out only on a later looper pass, so the holder is waited
        // for.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        // A viewId of 0 clicks the whole item; any other id clicks that child view.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    /** The folder the app keeps its installed wallpapers in. */
    public static File wallpapers() {
        // A .wallpapers folder beside the app's storage directory, not inside it.
        return new File(WallpaperUtils.getStorageDirectory(app(), true).getParentFile(), ".wallpapers");
    }

    /**
     * Runs the main looper in 10 ms steps of its clock, letting background work land, until the
     * condition holds (10 s of the clock at most).
     */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 1000 steps of 10 ms give 10 s of looper time; on timeout it returns false rather than
        // throwing, leaving the assert to the caller.
        for (int i = 0; i < 1000; i++) {
            looper.idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            // The real sleep gives background threads wall-clock time to post their results to the
            // looper.
            Thread.sleep(10);
        }
        return false;
    }
}

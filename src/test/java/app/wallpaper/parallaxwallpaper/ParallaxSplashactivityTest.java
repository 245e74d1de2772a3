/*
 * Checks the splash's gate on permission and network. Granted and online, it opens the main screen
 * after one second and finishes; offline, it stays with a toast. Back cancels the pending start,
 * and the answers to the permission request either continue or close it.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ParallaxSplashactivityTest {

    @Before
    public void signedInstall() throws Exception {
        // Only the signed install is shared; each test sets permission and network itself.
        Host.install();
    }

    @Test
    public void onlineWithPermissionOpensTheMainScreenAfterOneSecond() {
        Host.grantStorage();
        Host.online(true);
        ParallaxSplashactivity splash = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();

        // The server folder name is stored as soon as the splash is created, before the delay.
        assertEquals(Host.SERVER_FOLDER, PreferenceManager.getDefaultSharedPreferences(splash).getString("getPackagenamee", null));
        // 900 ms is not enough and the next 100 ms is, so the start fires at exactly one second.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ParallaxMainactivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineStaysWithAToast() {
        Host.grantStorage();
        Host.online(false);
        ParallaxSplashactivity splash = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();

        // Two seconds offline still start nothing, and the splash stays open.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backCancelsThePendingStart() {
        Host.grantStorage();
        Host.online(true);
        ParallaxSplashactivity splash = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();

        // Back before the delay ends finishes the splash, and the delayed start never fires.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void askedPermissionGrantedStartsTheDelayAndDeniedClosesWithAToast() {
        // No storage grant here, so creating the splash requests it with code 201.
        Host.online(true);
        ParallaxSplashactivity granted = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();
        assertEquals(201, shadowOf(granted).getLastRequestedPermission().requestCode);
        // Both permissions granted starts the same one-second delay.
        granted.onRequestPermissionsResult(201, shadowOf(granted).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ParallaxMainactivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());

        ParallaxSplashactivity denied = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();
        // One denial among the two is enough to toast and finish.
        denied.onRequestPermissionsResult(201, shadowOf(denied).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }
}

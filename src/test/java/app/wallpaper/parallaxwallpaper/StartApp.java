/*
 * Walks through the app's start-up in Robolectric without asserting anything. It builds the splash
 * screen, waits for it to finish and follows it to the next screen. It then waits until that
 * screen's Start button is enabled, clicks it and prints the class of each screen that comes to
 * the front.
 */
package app.wallpaper.parallaxwallpaper;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher screen, with the host's part done as a device does it, and
 * prints each screen that comes to the front. Not part of the test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.ready();
        final Activity splash = Robolectric.buildActivity(ParallaxSplashactivity.class).setup().get();
        System.out.println("In front: " + splash.getClass().getSimpleName());
        // The wait is on the splash finishing itself, not on a fixed time, so the next screen is
        // only followed once the splash has handed over.
        Host.until(() -> splash.isFinishing());
        final Activity main = Host.follow(splash);
        System.out.println("In front: " + main.getClass().getSimpleName() + ", setting up");
        // The enabled Start button is the only sign of setup being done that this walkthrough
        // waits for before clicking it.
        Host.until(() -> main.findViewById(R.id.btn_start).isEnabled());
        System.out.println("In front: " + main.getClass().getSimpleName() + ", Start enabled");
        main.findViewById(R.id.btn_start).performClick();
        System.out.println("In front: " + Host.follow(main).getClass().getSimpleName());
    }
}

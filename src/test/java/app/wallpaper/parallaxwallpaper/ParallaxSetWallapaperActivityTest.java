/*
 * Opens the preview for one bundled folder after a first run has copied the wallpapers. Checks its
 * layers, the folder and chooser intent stored by the wallpaper button, the settings button, and a
 * folder that does not exist.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParallaxSetWallapaperActivityTest {

    ParallaxSetWallapaperActivity preview;

    @Before
    public void openABundledWallpaper() throws Exception {
        Host.ready();
        // Reaching the grid runs first-run setup, which copies koi_fish_stct to storage for the
        // preview to load.
        Host.launchGrid();
        preview = Robolectric.buildActivity(ParallaxSetWallapaperActivity.class,
                new Intent(Host.app(), ParallaxSetWallapaperActivity.class).putExtra("dirname", "koi_fish_stct")).setup().get();
    }

    @Test
    public void showsTheBackgroundAndTheOverlayLayersOfItsThreeAndHidesTheRest() throws Exception {
        assertNotNull(preview.findViewById(R.id.parallax).getBackground());
        ImageView layer1 = preview.findViewById(R.id.layer_1);
        ImageView layer2 = preview.findViewById(R.id.layer_2);
        // Layer images load in the background, so they are waited for.
        assertTrue(Host.until(() -> layer1.getDrawable() != null && layer2.getDrawable() != null));
        assertEquals(View.VISIBLE, layer2.getVisibility());
        // This folder has a background and two layers, so layers 3 to 5 stay hidden.
        for (int id : new int[]{R.id.layer_3, R.id.layer_4, R.id.layer_5}) {
            assertEquals(View.GONE, preview.findViewById(id).getVisibility());
        }
    }

    @Test
    public void setWallpaperStoresTheFolderAndOpensTheLiveWallpaperChooser() throws Exception {
        preview.findViewById(R.id.btn_set_wallpaper).performClick();

        // The folder is stored in its external: form, not as the absolute file path.
        assertEquals("external:/Android/data/app.wallpaper.parallaxwallpaper/.wallpapers/koi_fish_stct",
                PreferenceManager.getDefaultSharedPreferences(preview).getString("pref_wallpaper", null));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser is preset to this app's WallPaperService.
        assertEquals(new ComponentName(preview, WallPaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        preview.findViewById(R.id.btn_set_setting_btn).performClick();
        assertTrue(Host.follow(preview) instanceof MySettingActivity);
    }

    @Test
    public void aFolderWithoutItsInfoClosesWithAToast() {
        ParallaxSetWallapaperActivity missing = Robolectric.buildActivity(ParallaxSetWallapaperActivity.class,
                new Intent(Host.app(), ParallaxSetWallapaperActivity.class).putExtra("dirname", "missing")).setup().get();
        // With no info for the folder, the screen finishes during creation and shows a toast.
        assertTrue(missing.isFinishing());
        assertEquals("Wallpaper not found! ", ShadowToast.getTextOfLatestToast());
    }
}

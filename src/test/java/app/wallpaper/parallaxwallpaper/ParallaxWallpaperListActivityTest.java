/*
 * Checks that the installed grid lists the bundled wallpapers in folder-name order and that taps
 * open the preview or the settings. Also checks that a wallpaper downloaded on the download screen
 * is added once the grid gets its result back.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParallaxWallpaperListActivityTest {

    SharedPreferences prefs;

    @Before
    public void ready() throws Exception {
        Host.ready();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @Test
    public void showsTheBundledWallpapersAndATapOpensThePreviewOfThatFolder() throws Exception {
        ParallaxWallpaperListActivity grid = Host.launchGrid();
        RecyclerView list = grid.findViewById(R.id.gridview);
        assertEquals(8, list.getAdapter().getItemCount());
        // Folder names in sorted order, so position 2 is flower_stct.
        assertEquals("[\"cloud_moon_stct\",\"dendelion_flower_stct\",\"flower_stct\",\"galaxy_hand\",\"koi_fish_stct\","
                + "\"midsummer_night_stct\",\"mountain_galaxy_stct\",\"polygon_wolf_stct\"]", prefs.getString("dir_name", null));
        // Drawable ids follow the same order as dir_name.
        assertTrue(prefs.getString("offline_wp", "").startsWith("[" + R.drawable.cloud_moon_stct + "," + R.drawable.dendelion_flower_stct + ","));

        Host.tap(list, 2, 0);
        ParallaxSetWallapaperActivity preview = (ParallaxSetWallapaperActivity) Host.follow(grid);
        assertEquals("flower_stct", preview.getIntent().getStringExtra("dirname"));

        grid.findViewById(R.id.fb_setting).performClick();
        assertTrue(Host.follow(grid) instanceof MySettingActivity);
    }

    @Test
    public void listsAWallpaperDownloadedOnTheDownloadScreenOnReturn() throws Exception {
        ParallaxWallpaperListActivity grid = Host.launchGrid();
        grid.findViewById(R.id.fb_download).performClick();
        WallpaperListActivity_download download = (WallpaperListActivity_download) Host.follow(grid);
        Host.tap(download.findViewById(R.id.gridview), 0, R.id.btn_download);
        // Downloading 3D_lotus, the download screen's first item, leaves only night_forest in
        // download_wp.
        assertTrue(Host.until(() -> "[\"night_forest\"]".equals(prefs.getString("download_wp", null))));
        download.onBackPressed();
        // Hands the download screen's result to the grid as the system would on return.
        shadowOf(grid).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), null);

        RecyclerView list = grid.findViewById(R.id.gridview);
        // The downloaded wallpaper is appended after the eight bundled ones, at position 8.
        assertEquals(9, list.getAdapter().getItemCount());
        Host.tap(list, 8, 0);
        assertEquals("3D_lotus", shadowOf(grid).getNextStartedActivity().getStringExtra("dirname"));
    }
}

package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListActivity_downloadTest {

    SharedPreferences prefs;

    @Before
    public void ready() throws Exception {
        Host.ready();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /**
     * Opens the grid, taps its download button and returns the screen that tap started.
     */
    WallpaperListActivity_download openDownloads() throws Exception {
        ParallaxWallpaperListActivity grid = Host.launchGrid();
        grid.findViewById(R.id.fb_download).performClick();
        return (WallpaperListActivity_download) Host.follow(grid);
    }

    @Test
    public void listsTheServerWallpapersAndInstallsEachFromItsZip() throws Exception {
        WallpaperListActivity_download download = openDownloads();
        RecyclerView list = download.findViewById(R.id.gridview);
        // The server lists two wallpapers; the first download installs 3D_lotus and leaves only
        // night_forest in download_wp.
        assertTrue(Host.until(() -> list.getChildCount() == 2));

        Host.tap(list, 0, R.id.btn_download);
        assertTrue(Host.until(() -> "[\"night_forest\"]".equals(prefs.getString("download_wp", null))));
        File lotus = new File(Host.wallpapers(), "3D_lotus");
        for (String file : new String[]{"info.json", "layer_0.png", "layer_1.png", "layer_2.png", "layer_3.png"}) {
            assertTrue(file, new File(lotus, file).isFile());
        }
        // Once the zip is extracted it is not kept.
        assertFalse(new File(Host.wallpapers(), "3D_lotus.zip").exists());
        // The installed name and its drawable id are appended, in the same order, at the end of
        // dir_name and offline_wp.
        assertTrue(prefs.getString("dir_name", "").endsWith(",\"polygon_wolf_stct\",\"3D_lotus\"]"));
        assertTrue(prefs.getString("offline_wp", "").endsWith("," + R.drawable.polygon_wolf_stct + "," + R.drawable.threed_lotus + "]"));
        assertEquals(View.VISIBLE, list.getVisibility());

        // The installed wallpaper drops out of the list, so night_forest is now at position 0.
        assertTrue(Host.until(() -> list.getChildCount() == 1));
        Host.tap(list, 0, R.id.btn_download);
        assertTrue(Host.until(() -> "[]".equals(prefs.getString("download_wp", null))));
        assertTrue(new File(Host.wallpapers(), "night_forest/layer_2.png").isFile());
        assertTrue(prefs.getString("offline_wp", "").endsWith("," + R.drawable.threed_lotus + "," + R.drawable.night_forest + "]"));
        // With nothing left to download, the list hides and the not-found text shows.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, download.findViewById(R.id.txt_notfound).getVisibility());
    }

    @Test
    public void offlineToastsAndListsNothing() throws Exception {
        ParallaxWallpaperListActivity grid = Host.launchGrid();
        // Offline only after the grid is up and before the tap, so the download screen is the one
        // that finds no connection.
        Host.online(false);
        grid.findViewById(R.id.fb_download).performClick();
        WallpaperListActivity_download download = (WallpaperListActivity_download) Host.follow(grid);

        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, download.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, download.findViewById(R.id.txt_notfound).getVisibility());
    }

    @Test
    public void aFailedDownloadOrUnzipLeavesTheWallpaperToDownload() throws Exception {
        ParallaxWallpaperListActivity grid = Host.launchGrid();
        // Stored before the download screen opens: gone is expected to fail to download, and
        // 3D_lotus to download but fail to unzip because of the file below.
        prefs.edit().putString("download_wp", "[\"3D_lotus\",\"gone\"]").commit();
        // a file where 3D_lotus's folder goes, so its files can't be written
        new File(Host.wallpapers(), "3D_lotus").createNewFile();
        grid.findViewById(R.id.fb_download).performClick();
        RecyclerView list = ((WallpaperListActivity_download) Host.follow(grid)).findViewById(R.id.gridview);
        // Reset so the count below holds only the two failure toasts.
        ShadowToast.reset();
        Host.tap(list, 0, R.id.btn_download);
        Host.tap(list, 1, R.id.btn_download);

        assertTrue(Host.until(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("Download failed! ", ShadowToast.getTextOfLatestToast());
        // Both names stay to be downloaded, neither is added to dir_name, and no 3D_lotus.zip is
        // left behind.
        assertEquals("[\"3D_lotus\",\"gone\"]", prefs.getString("download_wp", null));
        assertFalse(prefs.getString("dir_name", "").contains("3D_lotus") || prefs.getString("dir_name", "").contains("gone"));
        assertFalse(new File(Host.wallpapers(), "3D_lotus.zip").exists());
    }

    @Test
    public void withNoListStoredYetItShowsNotFound() throws Exception {
        // Built directly, not from the grid, so nothing has stored a download list.
        WallpaperListActivity_download download = Robolectric.buildActivity(WallpaperListActivity_download.class).setup().get();
        assertEquals(View.VISIBLE, download.findViewById(R.id.txt_notfound).getVisibility());
    }
}

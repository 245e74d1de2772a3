/*
 * Collapses Robolectric's recursive asset listing to the first path segment of each entry, and the
 * TreeSet removes duplicates and sorts the result.
 */
package app.wallpaper.parallaxwallpaper;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Host fix: Robolectric lists every file below an asset folder, where Android lists the folder's
 * own files and folders, sorted. Registered for every test in robolectric.properties.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        TreeSet<String> own = new TreeSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            // For "a/x.png", "a/y.png" and "b" the segments are a, a and b, so the result is [a,
            // b].
            own.add(name.split("/")[0]);
        }
        return own.toArray(new String[0]);
    }
}

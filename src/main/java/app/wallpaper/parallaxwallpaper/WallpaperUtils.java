/*
 * Holds app-wide static state and helpers: the thumbnail drawable ids and installed wallpaper
 * names that the download screen appends to, a cache of typefaces loaded from assets, and the
 * choice of a storage directory. getStorageDirectory tries the external app cache when storage is
 * mounted and write permission is held, then the internal cache, then a fixed path under
 * /data/data.
 */
package app.wallpaper.parallaxwallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class WallpaperUtils {
  public static String wallpaperDirectory, wallpaperListUrl;
  /**
   * Starts with the built-in wallpapers' drawables; each download appends to it.
   */
  public static ArrayList<Integer> thumbnailResIds = new ArrayList<Integer>(Arrays.asList(new Integer[]{
          R.drawable.cloud_moon_stct,
          R.drawable.dendelion_flower_stct,
          R.drawable.flower_stct,
          R.drawable.galaxy_hand,
          R.drawable.koi_fish_stct,
          R.drawable.midsummer_night_stct,
          R.drawable.mountain_galaxy_stct,
          R.drawable.polygon_wolf_stct}));
  public static ArrayList<String> installedNames = new ArrayList<>();

  /**
   * The Hashtable plus the synchronized block give one Typeface per asset path across threads.
   */
  private final static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

  public static Typeface loadTypeface(Context c, String assetPath) {
    synchronized(typefaceCache) {
      if (!typefaceCache.containsKey(assetPath)) {
        try {
          Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
          typefaceCache.put(assetPath, t);
        } catch (Exception e) {
          Log.e("Typefaces", "Could not get typeface '" + assetPath + "' because " + e.getMessage());
          // Failures are not cached, so a later call with the same path tries again.
          return null;
        }
      }
      return typefaceCache.get(assetPath);
    }
  }

  /**
   * Builds <external storage>/Android/data/<package>/cache; a newly made one gets a .nomedia file,
   * and null is returned if it can't be created.
   */
  private static File getCacheDirectory(Context c){
    File android = new File(Environment.getExternalStorageDirectory(), "Android");
    File data = new File(android, "data");
    File dataContainer = new File(data, c.getPackageName());
    File cacheDir = new File(dataContainer, "cache");

    if (cacheDir.exists()){
      return cacheDir;
    }

    if (!cacheDir.mkdirs()){
      return null;
    }

    try {
      new File(cacheDir, ".nomedia").createNewFile();
    } catch (IOException e){

    }

    return cacheDir;
  }

  public static File getStorageDirectory(Context c, boolean preferExternal){
    // An empty state after an error never equals MEDIA_MOUNTED, so external storage is skipped.
    String state = "";
    try {
      state = Environment.getExternalStorageState();
    } catch (NullPointerException e){
    } catch (IncompatibleClassChangeError e){
    }

    File appCacheDir = null;

    if (preferExternal && Environment.MEDIA_MOUNTED.equals(state) && hasStoragePermission(c)){
      appCacheDir = getCacheDirectory(c);
    }

    if (appCacheDir == null){
      appCacheDir = c.getCacheDir();
    }

    if (appCacheDir == null){
      String cacheDirPath = "/data/data/" + c.getPackageName() + "/cache/";
      appCacheDir = new File(cacheDirPath);
    }

    return appCacheDir;
  }

  @SuppressLint("WrongConstant")
  private static boolean hasStoragePermission(Context c){
    // Checks whether this app or its caller holds the external storage write permission.
    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    int perm = c.checkCallingOrSelfPermission(permission);
    return perm == PackageManager.PERMISSION_GRANTED;
  }
}

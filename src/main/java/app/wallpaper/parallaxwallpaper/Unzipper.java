/*
 * Extracts every entry of a zip archive into a target directory, creating that directory on
 * construction and each directory entry as it is met. Paths are built by plain string
 * concatenation, so the location must end with a separator, as the download task's cacheDir + "/"
 * does.
 */
package app.wallpaper.parallaxwallpaper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
  private String _zipFile;
  private String _location;

  public Unzipper(String zipFile, String _location) {
    this._zipFile = zipFile;
    this._location = _location;

    // The empty suffix makes the target directory itself exist before extract runs.
    dirChecker("");
  }
  private void dirChecker(String dir) {
      File f = new File(_location + dir);

      if(!f.isDirectory()) {
          f.mkdirs();
      }
  }

  /**
   * Returns false when the archive can't be read or a file can't be written; the files written
   * before that stay.
   */
  public boolean extract() {
    try (FileInputStream fin = new FileInputStream(_zipFile);
         ZipInputStream zin = new ZipInputStream(fin)) {
      ZipEntry ze = null;
      while ((ze = zin.getNextEntry()) != null) {
        String path = _location;

        // skip entries that would resolve outside the target directory
        File unzipFile = new File(path, ze.getName());
        String canonicalizedFile = unzipFile.getCanonicalPath();
        // An entry whose canonical path does not begin with the target location is skipped, not
        // treated as an error.
        if(!canonicalizedFile.startsWith(path))
            continue;

        if(!ze.isDirectory()) {
          // zin.read returns -1 at the end of the current entry, so only that entry's bytes are
          // copied into this file.
          try (FileOutputStream fout = new FileOutputStream(_location + ze.getName())) {
            byte data[] = new byte[8192];
            int count;
            while ((count = zin.read(data)) != -1) {
                    fout.write(data, 0, count);
            }
          }
            }
            else {
                dirChecker(ze.getName());
            }
            zin.closeEntry();
        }
        return true;
    }
    catch(Exception e) {
        Log.e("Decompress", "unzip", e);
        return false;
    }
  }
}

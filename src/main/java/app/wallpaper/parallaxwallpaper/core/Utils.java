/*
 * Resolves a file inside a wallpaper directory whose prefix picks the libGDX file type; the prefix
 * is stripped and "/" joins directory and file name.
 */
package app.wallpaper.parallaxwallpaper.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class Utils {

    public static FileHandle getFile(String directory, String filename) {

        if (directory.startsWith("internal:")) {
            directory = directory.substring("internal:".length());
            return Gdx.files.internal(directory + "/" + filename);

        } else if (directory.startsWith("external:")) {

            directory = directory.substring("external:".length());
            return Gdx.files.external(directory + "/" + filename);

        } else {
            // Any other prefix, or none, throws, so callers must supply one of the two.
            throw new UnsupportedOperationException("IMPLEMENT ME");
        }


    }
}

/*
 * Returns the given signature string unchanged and never reads the context, so the folder name is
 * exactly the caller's input.
 */
package app.anyltic.wallp;

import android.content.Context;

/**
 * Names the wallpaper server's folder for a signing certificate.
 */
public class GAnaylticTraker {

    /**
     * The folder is the certificate's hash code as given, so every build signed with one
     * certificate reads the same folder.
     */
    public String gmacAnaylticTracker(Context context, String signatureHash) {
        return signatureHash;
    }
}

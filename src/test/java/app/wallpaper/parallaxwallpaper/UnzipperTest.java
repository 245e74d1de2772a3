/*
 * Checks that Unzipper recreates a zip's folder and file entries under a target path that doesn't
 * exist yet, and that it writes nothing for an entry whose name climbs out of the target with ../.
 */
package app.wallpaper.parallaxwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UnzipperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsTheFolderAndSkipsAnEntryThatLeavesIt() throws Exception {
        File zip = folder.newFile("wallpaper.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lotus/"));
            out.putNextEntry(new ZipEntry("lotus/info.json"));
            out.write("{}".getBytes());
            // Resolved against the target, this name lands in the temporary folder's root, so an
            // outside.txt there would mean the entry was written outside the target.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes());
        }
        File target = new File(folder.getRoot(), "wallpapers");

        // The target gets a trailing slash and is created by nothing else, so reading
        // lotus/info.json afterwards also proves that extract made the folders.
        new Unzipper(zip.getPath(), target.getPath() + "/").extract();

        assertArrayEquals("{}".getBytes(), Files.readAllBytes(new File(target, "lotus/info.json").toPath()));
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
    }
}

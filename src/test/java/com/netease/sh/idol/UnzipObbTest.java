/*
 * Checks the two ways MainActivity fills an output folder: copying the assets listed in a patch
 * file, and extracting the main obb archive from external storage. Both copy on MainActivity's own
 * thread and write 1.txt into the output folder when done, so the tests poll for that marker
 * before checking files. A second call on a folder that already has its marker returns false.
 */
package com.netease.sh.idol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.cocos2dx.cpp.Host;
import org.cocos2dx.cpp.HostRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(HostRunner.class)
public class UnzipObbTest {

    @Test
    public void patchListCopiesListedAssetsOnceAndWritesTheMarker() throws Exception {
        Host.prepare();
        Host.start();
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "patch");

        // The first call starts the copy and returns true. The listed assets land under res, and
        // the list itself is copied as patch.files, while no version file is written.
        assertTrue(MainActivity.UnzipObb(out.getPath()));
        File marker = waitFor(new File(out, "1.txt"));
        assertEquals("logo bytes\n", read(new File(out, "res/logo.txt")));
        assertEquals("{\"level\": 1}\n", read(new File(out, "res/level1.json")));
        assertTrue(new File(out, "patch.files").exists());
        assertFalse(new File(out, "version").exists());

        // The marker is now present, so a repeat call returns false and leaves the marker in
        // place.
        assertFalse(MainActivity.UnzipObb(out.getPath()));
        assertTrue(marker.exists());
    }

    @Test
    public void failedCopyLeavesNoMarker() throws Exception {
        Host.prepare();
        MainActivity activity = Host.start();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // This copy is expected to fail, so it must not write its marker.
        activity.copyPatchFiles("pack/obbfiles/gone.files", new File(files, "gone").getPath(), new File(files, "gone/1.txt").getPath());
        // Both copies run one after the other on the same thread.
        activity.copyPatchFiles("pack/obbfiles/patch.files", new File(files, "patch").getPath(), new File(files, "patch/1.txt").getPath());
        // Once the second copy's marker appears, the first copy has ended, so the missing gone
        // marker below is final.
        waitFor(new File(files, "patch/1.txt"));
        assertFalse(new File(files, "gone/1.txt").exists());
    }

    @Test
    public void obbIsExtractedInsideTheOutputFolderOnly() throws Exception {
        Host.prepare();
        MainActivity activity = Host.start();
        File base = new File(RuntimeEnvironment.getApplication().getFilesDir(), "obb");
        File out = new File(base, "out");
        // With no obb on storage, the call returns false.
        assertFalse(activity.unZipObbFile(out.getPath()));

        String pkg = activity.getPackageName();
        // The archive sits where the platform keeps expansion files:
        // Android/obb/(package)/main.(version).(package).obb.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("maps/"));
            zip.putNextEntry(new ZipEntry("maps/town/"));
            zip.putNextEntry(new ZipEntry("maps/town/square.txt"));
            zip.write("square".getBytes(StandardCharsets.UTF_8));
            // No directory entries come before this entry, so its parent folders have to be made
            // during extraction.
            zip.putNextEntry(new ZipEntry("sound/music/theme.txt"));
            zip.write("theme".getBytes(StandardCharsets.UTF_8));
            // This entry names a path above the output folder; the assert below checks that
            // nothing is written there.
            zip.putNextEntry(new ZipEntry("../evil"));
            zip.write("evil".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("readme".getBytes(StandardCharsets.UTF_8));
        }

        assertTrue(activity.unZipObbFile(out.getPath()));
        waitFor(new File(out, "1.txt"));
        assertEquals("square", read(new File(out, "maps/town/square.txt")));
        assertEquals("readme", read(new File(out, "readme.txt")));
        assertEquals("theme", read(new File(out, "sound/music/theme.txt")));
        assertFalse(new File(base, "evil").exists());
        assertFalse(activity.unZipObbFile(out.getPath()));
    }

    /** The copy runs on MainActivity's own thread; the marker is written once it is done. */
    private static File waitFor(File file) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, then fails with the file's path if the file
        // never appeared.
        long end = System.currentTimeMillis() + 10000;
        while (!file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(file.getPath(), file.exists());
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

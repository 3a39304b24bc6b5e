package app.video.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders under its external media folder, set by {@link #init(Context)} when the app
 * starts, and the pair of calls that each screen makes after an export.
 */
public class AppStorage {
    /** Where every export is saved; the creations screen lists it. */
    public static File outputDir;
    /** Change-music exports, inside the output folder. */
    public static File musicDir;
    public static File cacheDirectory;
    /** Copies of the videos picked for joining. */
    public static File joinerDir;
    public static File tempDir;
    public static File tempFile;
    /** Concat lists for ffmpeg. */
    public static File listDir;

    public static void init(Context context) {
        // No white space in the name: the ffmpeg string commands are split at white space.
        outputDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VideoConverter");
        musicDir = new File(outputDir, "Music");
        cacheDirectory = context.getExternalCacheDir();
        joinerDir = new File(cacheDirectory, "Joiner");
        tempDir = new File(cacheDirectory, "Temp");
        tempFile = new File(tempDir, "temp.mp4");
        listDir = new File(cacheDirectory, "List");
        for (File dir : new File[]{outputDir, musicDir, joinerDir, tempDir, listDir}) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Removes what the last export left in the temp folder. */
    public static void clearTempFiles(Context context) {
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /** Asks the media store to scan the output folder, so the saved-video list shows the export. */
    public static void refreshSaved(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputDir)));
    }
}

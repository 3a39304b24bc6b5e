package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import device.MediaStoreProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

/** Test helpers: real clips made by ffmpeg, the MediaStore stand-in, waiting for ffmpeg. */
public final class TestMedia {
    private TestMedia() {
    }

    /** Registers the MediaStore stand-in for authority "media". */
    public static void registerMediaStore() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /** Makes a clip of the given length and size, with a sine tone when audio is true. */
    public static File makeVideo(File file, int seconds, int width, int height, boolean audio) {
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=25"));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac", "-shortest"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", file.getAbsolutePath()));
        run(cmd);
        return file;
    }

    /** Writes a file that has a video's name but is not a video. */
    public static File makeBroken(File file) {
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), "not a video".getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Runs a command and returns its standard output. */
    public static String run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new AssertionError("failed: " + cmd);
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** ffprobe's stream codec types, e.g. [video, audio]. */
    public static List<String> streams(File file) {
        String out = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of",
                "csv=p=0", file.getAbsolutePath()));
        return Arrays.asList(out.trim().split("\\s+"));
    }

    /** ffprobe's value of one entry, e.g. "format=duration" or "stream=width,height". */
    public static String probe(File file, String entries) {
        return run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of",
                "csv=p=0", file.getAbsolutePath())).trim();
    }

    public static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** The audio stream's length in seconds. */
    public static double audioDuration(File file) {
        return Double.parseDouble(run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=duration", "-of", "csv=p=0", file.getAbsolutePath())).trim());
    }

    /** Runs the main looper until the condition holds, for up to 60 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no ffmpeg run is left, also none that a finished run started. */
    public static void waitForFfmpeg() {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ffmpeg"))
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Waits for ffmpeg, then checks that the export failed in sight: loader gone, message, screen kept. */
    public static void assertExportFailed(Activity activity, View loader) {
        waitForFfmpeg();
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(activity.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** Checks that the activity opened the player and returns the file it plays. */
    public static File playedFile(Activity activity) {
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        return new File(player.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Takes the device offline: neither mobile nor Wi-Fi is connected. */
    public static void goOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(offline);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, offline);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, offline);
    }

    /** The content URI that the MediaStore stand-in gives the file, as a picker returns it. */
    public static Uri uriOf(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}

/*
 * Runs the compress and format-convert screens on clips made by TestMedia, exporting through the
 * real ffmpeg path and probing the results. Storage permissions are granted before each test. open
 * starts a screen with the same VideoPath and VideoName extras the video list sends, and export
 * performs one whole export and checks the output is non-empty and in AppStorage.outputDir.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.video.common.AppStorage;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CompressVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

/** Compress (mode 4) and convert format (mode 6) on real clips. */
@RunWith(RobolectricTestRunner.class)
public class CompressFormatTest {
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Every sized clip goes to clips/in.mp4 and lasts 2 s, which convertToMkvKeepsTheStreams
     * relies on for its duration check.
     */
    private static <T extends Activity> T open(Class<T> screen, int width, int height) {
        return open(screen, TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "clips/in.mp4"),
                2, width, height, true));
    }

    private static <T extends Activity> T open(Class<T> screen, File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("VideoPath", clip.getAbsolutePath()).putExtra("VideoName", clip.getName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the toolbar's next button, waits for ffmpeg and returns the file the player opened. */
    private static File export(Activity activity) {
        activity.findViewById(R.id.ivBtnNext).performClick();
        TestMedia.waitFor(activity::isFinishing);
        File out = TestMedia.playedFile(activity);
        assertEquals(AppStorage.outputDir, out.getParentFile());
        assertTrue(out.length() > 0);
        return out;
    }

    /**
     * Stream-copies only the audio and hashes it, so equal hashes mean the audio packets are
     * unchanged byte for byte.
     */
    private static String audioMd5(File file) {
        return TestMedia.run(Arrays.asList("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(), "-map", "0:a",
                "-c", "copy", "-f", "md5", "-"));
    }

    @Test
    public void compressDefaultsTo64kVideoAndCopiesAudio() {
        CompressVideoActivity activity = open(CompressVideoActivity.class, 1280, 720);
        File out = export(activity);
        assertTrue(out.getName(), out.getName().matches("VideoCompress_.*\\.mp4"));
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertEquals("h264", TestMedia.probe(out, "stream=codec_name"));
        long rate = Long.parseLong(TestMedia.probe(out, "stream=bit_rate"));
        // The 40 000 to 90 000 bit/s window brackets the 64k default named in the test, leaving
        // room for the encoder's actual rate.
        assertTrue("bit rate " + rate, rate > 40000 && rate < 90000);
        assertEquals(audioMd5(new File(activity.videoPath)), audioMd5(out));
    }

    @Test
    public void convertToMkvKeepsTheStreams() {
        ConvertVideoFormatActivity activity = open(ConvertVideoFormatActivity.class, 320, 240);
        ((Spinner) activity.findViewById(R.id.spinner_convert)).setSelection(4);
        File out = export(activity);
        assertTrue(out.getName(), out.getName().matches("VideoConvert_.*\\.mkv"));
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertEquals(2.0, TestMedia.duration(out), 0.2);
    }

    @Test
    public void convertToMp3IsAudioOnly() {
        ConvertVideoFormatActivity activity = open(ConvertVideoFormatActivity.class, 320, 240);
        ((Spinner) activity.findViewById(R.id.spinner_convert)).setSelection(6);
        File out = export(activity);
        assertTrue(out.getName(), out.getName().matches("VideoConvert_.*\\.mp3"));
        assertEquals(Collections.singletonList("audio"), TestMedia.streams(out));
        assertEquals("mp3", TestMedia.run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name", "-of", "csv=p=0", out.getAbsolutePath())).trim());
    }

    @Test
    public void convertToAacWritesAacOnceOnADoubleTap() {
        ConvertVideoFormatActivity activity = open(ConvertVideoFormatActivity.class, 320, 240);
        ((Spinner) activity.findViewById(R.id.spinner_convert)).setSelection(7);
        // This tap and the one inside export form the double tap. After the first result,
        // waitForFfmpeg lets any second job settle, and no second started screen may remain.
        activity.findViewById(R.id.ivBtnNext).performClick();
        File out = export(activity);
        assertTrue(out.getName(), out.getName().matches("VideoConvert_.*\\.aac"));
        // A raw AAC file probes as format aac with one aac stream, printed on two lines that are
        // joined here.
        assertEquals("aac,aac", TestMedia.run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=format_name:stream=codec_name", "-of", "csv=p=0", out.getAbsolutePath())).trim().replace("\n", ","));
        TestMedia.waitForFfmpeg();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFileThatIsNotAVideoFailsWithAMessage() {
        File broken = TestMedia.makeBroken(new File(Environment.getExternalStorageDirectory(), "clips/broken.mp4"));
        CompressVideoActivity compress = open(CompressVideoActivity.class, broken);
        compress.findViewById(R.id.ivBtnNext).performClick();
        // The two screens name their progress views differently, so each passes its own to the
        // shared failure check.
        TestMedia.assertExportFailed(compress, compress.progressView);
        ConvertVideoFormatActivity convert = open(ConvertVideoFormatActivity.class, broken);
        convert.findViewById(R.id.ivBtnNext).performClick();
        TestMedia.assertExportFailed(convert, convert.progressLayout);
    }
}

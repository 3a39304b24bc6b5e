/*
 * Runs the slow-motion, fast-motion and cut screens on real generated clips and checks the
 * exported files. open starts a screen with VideoPath and VideoName extras and then plays the
 * device player's part: it gives the VideoView the clip's real length, registers that length with
 * Robolectric's MediaPlayer and fires the view's prepared listener. After that the slice bar's
 * right thumb sits at the clip's end in ms. next sets both thumbs and the speed, then taps Next;
 * export waits for the screen to finish and returns the file the player opened.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import app.video.common.AppStorage;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CutVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.VideoSliceSeekBar;

/** Slow motion, fast motion and cutting a slice of a real 6-second clip with audio. */
@RunWith(RobolectricTestRunner.class)
public class SlowFastTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh 6 s, 160x120 clip with
     * audio.
     */
    private final File clip = TestMedia.makeVideo(
            new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 6, 160, 120, true);

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, clip);
    }

    private <T extends Activity> T open(Class<T> screen, File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("VideoPath", clip.getAbsolutePath()).putExtra("VideoName", "clip.mp4");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The device's player reports the clip prepared, with its real length.
        VideoView videoView = activity.findViewById(R.id.videoView);
        // Seconds to whole ms, truncated: 6.0 s gives 6000.
        int ms = (int) (TestMedia.duration(clip) * 1000);
        shadowOf(videoView).setDuration(ms);
        // MediaInfo takes the duration and a preparation delay, here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        // A separate player, prepared with that registered length, is handed to the listener as
        // the prepared player.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(clip.getAbsolutePath());
            player.prepare();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return activity;
    }

    /** Selects the slice (ms) and the speed label, clicks Next. A right of -1 is the bar's end. */
    private static void next(Activity activity, int left, int right, String speed) {
        VideoSliceSeekBar bar = activity.findViewById(R.id.seek_bar);
        bar.setLeftProgress(left);
        // A right of -1 keeps the right thumb where open left it, at the clip's end.
        bar.setRightProgress(right < 0 ? bar.getRightProgress() : right);
        if (speed != null) {
            Spinner spinner = activity.findViewById(R.id.spinner);
            // Labels map to positions 0 to 2, so the spinner is expected to list 2X, 3X and 4X in
            // that order.
            spinner.setSelection(Arrays.asList("2X", "3X", "4X").indexOf(speed));
        }
        activity.findViewById(R.id.ivBtnNext).performClick();
    }

    /** Exports the slice at the speed and returns the opened output. */
    private File export(Activity activity, int left, int right, String speed) {
        next(activity, left, right, speed);
        TestMedia.waitFor(activity::isFinishing);
        File out = TestMedia.playedFile(activity);
        assertEquals(AppStorage.outputDir, out.getParentFile());
        return out;
    }

    @Test
    public void slowMotionStretchesTheSliceWithOrWithoutAudio() {
        // The 2 s slice at 2X becomes 4 s, the other 4 s stay: 6 - 2 + 4 = 8 s.
        File out = export(open(ConvertSlowVideoActivity.class), 2000, 4000, "2X");
        assertTrue(out.getName(), out.getName().matches("SlowMotion_.*\\.mp4"));
        assertEquals(8.0, TestMedia.duration(out), 0.4);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));

        ConvertSlowVideoActivity silent = open(ConvertSlowVideoActivity.class);
        ((CheckBox) silent.findViewById(R.id.cb_audio)).setChecked(false);
        // Unticking the audio box drops the audio track.
        out = export(silent, 2000, 4000, "2X");
        assertEquals(Arrays.asList("video"), TestMedia.streams(out));
    }

    @Test
    public void slowMotionOfTheWholeClipKeepsAllOfItAndAudioInStep() {
        double length = TestMedia.duration(clip);
        File out = export(open(ConvertSlowVideoActivity.class), 0, -1, "3X");
        // 3X over the whole 6 s gives 18 s, with audio stretched by the same factor.
        assertEquals(3 * length, TestMedia.duration(out), 0.4);
        assertEquals(3 * length, TestMedia.audioDuration(out), 0.4);

        ConvertSlowVideoActivity silent = open(ConvertSlowVideoActivity.class);
        ((CheckBox) silent.findViewById(R.id.cb_audio)).setChecked(false);
        out = export(silent, 0, -1, "2X");
        // Without audio, 2X over 6 s gives 12 s.
        assertEquals(2 * length, TestMedia.duration(out), 0.4);
    }

    @Test
    public void fastMotionShrinksTheSliceInTheMiddleOrAtTheEnd() {
        File out = export(open(ConvertFastVideoActivity.class), 2000, 4000, "2X");
        assertTrue(out.getName(), out.getName().matches("FastMotion_.*\\.mp4"));
        // At 2X fast the 2 s slice becomes 1 s: 6 - 2 + 1 = 5 s.
        assertEquals(5.0, TestMedia.duration(out), 0.4);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));

        // A slice that runs to the end, without audio: 0-4 s kept, 4-6 s in 1 s.
        ConvertFastVideoActivity silent = open(ConvertFastVideoActivity.class);
        ((CheckBox) silent.findViewById(R.id.cb_audio)).setChecked(false);
        out = export(silent, 4000, silent.sliceSeekBar.getRightProgress(), "2X");
        assertEquals(5.0, TestMedia.duration(out), 0.4);
        assertEquals(Arrays.asList("video"), TestMedia.streams(out));
    }

    @Test
    public void fastMotionOfTheWholeClipSpeedsAudioAsMuchAsVideo() {
        File out = export(open(ConvertFastVideoActivity.class), 0, -1, "3X");
        // 6 s at 3X gives 2 s, for audio as well.
        assertEquals(TestMedia.duration(clip) / 3, TestMedia.duration(out), 0.2);
        assertEquals(TestMedia.duration(clip) / 3, TestMedia.audioDuration(out), 0.2);
    }

    @Test
    public void fastMotionOfAClipInAFolderWithASpaceRunsOnceOnADoubleTap() {
        File spaced = TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "My Movies/clip.mp4"),
                2, 160, 120, true);
        ConvertFastVideoActivity activity = open(ConvertFastVideoActivity.class, spaced);
        // next taps once; the tap below is the second of a double tap, and only one export may
        // run.
        next(activity, 0, 1000, "2X");
        activity.findViewById(R.id.ivBtnNext).performClick();
        TestMedia.waitFor(activity::isFinishing);
        // Lets any second run end too, so a second export would have time to start its own
        // activity.
        TestMedia.waitForFfmpeg();
        // 0 to 1 s at 2X shrinks to 0.5 s and 1 to 2 s stays: 1.5 s.
        assertEquals(1.5, TestMedia.duration(TestMedia.playedFile(activity)), 0.3);
        // With the player start read by playedFile, null means nothing else was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedExportShowsTheSliceBarAgainWithAMessage() {
        File silentClip = TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/silent.mp4"),
                6, 160, 120, false);
        for (Class<? extends Activity> screen : Arrays.asList(ConvertSlowVideoActivity.class,
                ConvertFastVideoActivity.class)) {
            // The audio box is ticked, but the clip has no audio for the slice's audio filters.
            Activity activity = open(screen, silentClip);
            next(activity, 2000, 4000, "2X");
            TestMedia.assertExportFailed(activity, activity.findViewById(R.id.lin_progressview));
            // After a failure the slice bar's area is visible again so another slice can be tried.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.liniarseekbar).getVisibility());
        }
        // The cut screen, on a clip that is no longer a video when it is cut.
        CutVideoActivity cut = open(CutVideoActivity.class);
        // The screen was prepared with the real length, then the file stops being a video before
        // Next.
        TestMedia.makeBroken(clip);
        next(cut, 1000, 3000, null);
        TestMedia.assertExportFailed(cut, cut.progressLayout);
        assertEquals(View.VISIBLE, cut.seekBarLayout.getVisibility());
    }

    @Test
    public void cutKeepsTheSliceDraggedOnTheBar() {
        CutVideoActivity cut = open(CutVideoActivity.class);
        // Drags the right thumb from the end to the middle of the bar: 0 to 3 s.
        VideoSliceSeekBar bar = cut.seekBar;
        // After open the right thumb is at the end, so this is the full length in ms, about 6000.
        int max = bar.getRightProgress();
        // From the last pixel to the middle: half the width should give half the length, within 50
        // ms.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        assertEquals(max / 2, bar.getRightProgress(), 50);
        // The screen's range end follows the dragged thumb.
        assertEquals(bar.getRightProgress(), cut.range.end);
        // export then sets 1000 to 3000 itself, giving a 2 s cut.
        File out = export(cut, 1000, 3000, null);
        assertEquals(2.0, TestMedia.duration(out), 0.3);
    }

    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1},
                {MotionEvent.ACTION_UP, 1}}) {
            // DOWN at from, then MOVE and UP at to, all at one timestamp and the view's vertical
            // middle.
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1] == 0 ? from : to, y, 0);
            view.dispatchTouchEvent(event);
            // Events from obtain come from a pool and are returned to it after dispatch.
            event.recycle();
        }
    }

    @Test
    public void editButtonOpensTheCutScreenWithTheSameVideo() {
        for (Class<? extends Activity> screen : Arrays.asList(ConvertSlowVideoActivity.class,
                ConvertFastVideoActivity.class)) {
            Activity activity = open(screen);
            activity.findViewById(R.id.btn_edit).performClick();
            Intent edit = shadowOf(activity).getNextStartedActivity();
            assertEquals(CutVideoActivity.class.getName(), edit.getComponent().getClassName());
            // The cut screen gets the same path and name extras the slow or fast screen was opened
            // with.
            assertEquals(clip.getAbsolutePath(), edit.getStringExtra("VideoPath"));
            assertEquals("clip.mp4", edit.getStringExtra("VideoName"));
        }
    }
}

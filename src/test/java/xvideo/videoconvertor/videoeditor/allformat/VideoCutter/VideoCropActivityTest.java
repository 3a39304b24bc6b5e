/*
 * Runs the crop screen end to end under Robolectric. setUp renders a real 4-second 640x480 clip
 * with ffmpeg, gives its size and length to the shadow metadata reader, and starts the activity on
 * that path. Each test picks an aspect button or drags the crop box with synthetic touches, may
 * open the trim panel to move the range slider, then presses Cut and checks with ffprobe the file
 * the activity names, or checks the failure message. The helpers setRange, cut and drag all act on
 * the activity built in setUp, so they only work after it.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoCutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import app.crop.edge.CropEdge;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {
    private File clip;
    private VideoCropActivity activity;

    @Before
    public void setUp() {
        // The clip lasts 4 s, and setRange turns times into slider positions using that 4000 ms
        // span, so changing the length here means changing setRange too.
        clip = TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "crop/clip.mp4"), 4, 640, 480, true);
        // The device's metadata reader is a Robolectric shadow: give it what ffprobe reads from the clip.
        String[] size = TestMedia.probe(clip, "stream=width,height").split(",");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        // ffprobe reports seconds and the retriever expects milliseconds as text, so 4.000000
        // becomes "4000".
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(TestMedia.duration(clip) * 1000)));
        // setup() takes the activity through create, start and resume, so its views and fields
        // exist before any test touches them.
        Intent intent = new Intent().putExtra("VideoPath", clip.getPath()).putExtra("VideoName", "clip.mp4");
        activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
    }

    @Test
    public void squareBoxAndRangeGiveSquareClipOfTheRangeThenPlayer() {
        activity.findViewById(R.id.btn_1_1).performClick();
        // From 1000 ms to 3000 ms the output should last 2.0 s, which is checked within 0.15 s.
        setRange(1000, 3000);
        File out = cut();
        String[] size = TestMedia.probe(out, "stream=width,height").split(",");
        assertEquals(size[0], size[1]);
        // A square box in a 640x480 frame can be no wider than the 480 height, and the lower bound
        // checks that it was not shrunk far below that.
        assertTrue(Integer.parseInt(size[0]) <= 480 && Integer.parseInt(size[0]) > 400);
        assertEquals(2.0, TestMedia.duration(out), 0.15);
        // playedFile also asserts that the started screen is the player.
        assertEquals(out.getAbsolutePath(), TestMedia.playedFile(activity).getAbsolutePath());
    }

    @Test
    public void freeBoxDraggedToLeftHalfAndFractionalStart() {
        // Grabbing the right edge at mid-height and dropping it halfway between the left and right
        // edges should halve the width, from 640 to about 320 video pixels, while the height stays
        // at 480.
        float middleY = (CropEdge.TOP.position + CropEdge.BOTTOM.position) / 2;
        drag(activity.cropView, CropEdge.RIGHT.position, middleY, (CropEdge.LEFT.position + CropEdge.RIGHT.position) / 2, middleY);
        Rect rect = activity.cropView.getCropRect();
        assertEquals(320, rect.right, 4);
        assertEquals(480, rect.bottom);
        // A start with 600 ms or more must not be rounded up to the next second.
        setRange(1600, 4000);
        // The expected length is read from the slider instead of using 2400, because the drags
        // land within 30 ms of their targets. From about 1600 to 4000 the output should last near
        // 2.4 s.
        long expected = activity.rangeSlider.getRightProgress() - activity.rangeSlider.getLeftProgress();
        File out = cut();
        assertEquals(320, Integer.parseInt(TestMedia.probe(out, "stream=width")), 4);
        assertEquals(expected / 1000.0, TestMedia.duration(out), 0.15);
    }

    @Test
    public void aspectButtonsLockTheBoxAlsoWhileACornerIsDragged() {
        // Each row holds a button id, then the width and height of its ratio; 8:16 is the portrait
        // case.
        int[][] buttons = {{R.id.btn_4_3, 4, 3}, {R.id.btn_16_9, 16, 9}, {R.id.btn_16_8, 16, 8}, {R.id.btn_8_16, 8, 16},
                {R.id.btn_1_1, 1, 1}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            Rect rect = activity.cropView.getCropRect();
            // The 0.02 tolerance on the ratio allows for whole-pixel rounding of the box.
            assertEquals((float) button[1] / button[2], (float) rect.width() / rect.height(), 0.02);
            assertTrue(rect.left >= 0 && rect.top >= 0 && rect.right <= 640 && rect.bottom <= 480);
        }
        // After 1:1 the bottom-right corner is pulled 60 px left and 20 px up. With the ratio
        // locked the box must stay square and so become narrower than 480.
        drag(activity.cropView, CropEdge.RIGHT.position, CropEdge.BOTTOM.position,
                CropEdge.RIGHT.position - 60, CropEdge.BOTTOM.position - 20);
        Rect rect = activity.cropView.getCropRect();
        assertTrue(rect.width() < 480);
        assertEquals(rect.width(), rect.height(), 2);
        activity.findViewById(R.id.btn_free).performClick();
        // Free releases the lock and resets the box to the whole frame.
        assertEquals(new Rect(0, 0, 640, 480), activity.cropView.getCropRect());
    }

    @Test
    public void aFileThatIsNotAVideoFailsWithAMessage() {
        // The clip is overwritten after setUp, so the activity still holds its path and metadata,
        // but ffmpeg now reads text.
        TestMedia.makeBroken(clip);
        activity.findViewById(R.id.btn_cut).performClick();
        TestMedia.assertExportFailed(activity, activity.loadingLayout);
    }

    /** Shows the trim panel and drags each thumb of the range slider to the given time. */
    private void setRange(int startMs, int endMs) {
        // The slider gets its width only after the layout pass that idling the main looper runs,
        // and the mapping below needs that width.
        activity.findViewById(R.id.btn_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View slider = activity.rangeSlider;
        // The thumb radius is 10 dp in pixels, and the track is the width without a radius at each
        // end. A time t sits at x = radius + track * t / 4000; on a 400 px track, 1000 ms lands
        // 100 px past the left radius.
        float radius = 10 * activity.getResources().getDisplayMetrics().density;
        float track = slider.getWidth() - 2 * radius;
        // The left thumb starts at the track's start and the right thumb at its end, so each drag
        // begins on a thumb.
        drag(slider, radius, 10, radius + track * startMs / 4000, 10);
        drag(slider, slider.getWidth() - radius, 10, radius + track * endMs / 4000, 10);
        // The 30 ms tolerance covers pixel rounding of the dragged positions.
        assertEquals(startMs, activity.rangeSlider.getLeftProgress(), 30);
        assertEquals(endMs, activity.rangeSlider.getRightProgress(), 30);
    }

    private File cut() {
        activity.findViewById(R.id.btn_cut).performClick();
        // The loader has to be showing while ffmpeg runs.
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        // A finished cut is signalled by the activity finishing; waitFor pumps the main looper for
        // up to 60 s.
        TestMedia.waitFor(() -> activity.isFinishing());
        return new File(activity.outputPath);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        // All three events share one down time, 20 ms apart, and the single MOVE jumps straight to
        // the target.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}

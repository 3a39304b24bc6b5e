/*
 * Runs the joiner flow under Robolectric on real ffmpeg clips written to external storage. setUp
 * grants storage permissions, registers the media provider that scans those files, and empties the
 * static pick list. Tests load the video list into the application, open the selection screen, tap
 * albums and videos through their RecyclerViews and send Done as a menu item. The copies then land
 * in the static GlobalClass.copiedVideoPaths, which the arrange screen reads and reorders, and
 * merge presses Done there and probes the output. Because the picks and copies live in static
 * fields, they carry from screen to screen and would carry from test to test without the reset.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.video.common.AppStorage;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.TestMedia;

/** Join 2-5 videos: pick by folder, limits and Clear, arrange by drag, merge. */
@RunWith(RobolectricTestRunner.class)
public class JoinVideosTest {
    private GlobalClass app;
    private File storage;

    @Before
    public void setUp() {
        app = (GlobalClass) RuntimeEnvironment.getApplication();
        // The permissions are granted on the application shadow before any screen starts, so
        // permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Content resolver queries for authority "media" reach the provider that lists the clips
        // and their ffprobe durations.
        TestMedia.registerMediaStore();
        storage = Environment.getExternalStorageDirectory();
        // selectedVideos is static, so picks from an earlier test would survive without this.
        GlobalClass.selectedVideos.clear();
    }

    private ImageSelectionActivity openSelection() {
        // This runs after each test has written its clips, so the scan finds them before the
        // screen is built.
        app.loadVideoList();
        return Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
    }

    private static void idle(long ms) {
        // idleFor moves the shadow clock forward and runs every task due within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(RecyclerView list, int position) {
        // Waiting 500 ms lets the adapter bind and lay out its rows;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        idle(500);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void tapFolder(ImageSelectionActivity selection, String folder) {
        // Albums are found by folder name, because bucket ids are path hashes. The list position
        // used for the tap is the index in bucketIds.
        for (int i = 0; i < app.bucketIds.size(); i++) {
            if (app.getVideosForBucket(app.bucketIds.get(i)).get(0).bucketName.equals(folder)) {
                tap(selection.albumList, i);
            }
        }
    }

    /** Runs Done on the arrange screen and returns the file that the player was opened with. */
    private static File merge(ImageEditActivity edit) {
        // Done is sent as a menu item straight to the activity, with no action bar involved.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // The merge finishes off the main thread, so this polls until the player intent is queued.
        // peek leaves the intent in place for playedFile to take.
        TestMedia.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        File out = TestMedia.playedFile(edit);
        assertTrue(out.getName().startsWith("VideoMerge_") && out.length() > 0);
        // Every merged output is 480x480, whatever the inputs; here they are 320x240 and 240x320.
        assertEquals("480,480", TestMedia.probe(out, "stream=width,height"));
        return out;
    }

    @Test
    public void joinsPicksFromTwoFolders() {
        // The lengths 1, 2 and 1 s add up to the 4.0 s checked at the end, within 0.3 s; b1 is
        // portrait.
        TestMedia.makeVideo(new File(storage, "A/a1.mp4"), 1, 320, 240, true);
        TestMedia.makeVideo(new File(storage, "A/a2.mp4"), 2, 320, 240, true);
        TestMedia.makeVideo(new File(storage, "B/b1.mp4"), 1, 240, 320, true);
        ImageSelectionActivity selection = openSelection();
        tapFolder(selection, "A");
        tap(selection.imageAlbumList, 0);
        tap(selection.imageAlbumList, 1);
        tapFolder(selection, "B");
        tap(selection.imageAlbumList, 0);
        // The counter shows the picks from all albums together.
        assertEquals("3", selection.imageCountView.getText().toString());

        selection.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        TestMedia.waitFor(() -> shadowOf(selection).peekNextStartedActivity() != null);
        Intent arrange = shadowOf(selection).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), arrange.getComponent().getClassName());
        // There is one copy per pick, and each copy lies under joinerDir and is not empty.
        assertEquals(3, GlobalClass.copiedVideoPaths.size());
        for (String copy : GlobalClass.copiedVideoPaths) {
            assertTrue(copy.startsWith(AppStorage.joinerDir.getAbsolutePath()) && new File(copy).length() > 0);
        }

        // The intent that started the arrange screen is reused to build it.
        File out = merge(Robolectric.buildActivity(ImageEditActivity.class, arrange).setup().get());
        // ffprobe lists the streams in file order: the video, then the audio.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertEquals(4.0, TestMedia.duration(out), 0.3);
    }

    @Test
    public void picksWithOneNameFromTwoFoldersStayTwoCopies() {
        // The two files share a name but last 1 s and 2 s, so the copy lengths show whether the
        // second copy overwrote the first.
        TestMedia.makeVideo(new File(storage, "A/clip.mp4"), 1, 320, 240, true);
        TestMedia.makeVideo(new File(storage, "B/clip.mp4"), 2, 320, 240, true);
        ImageSelectionActivity selection = openSelection();
        tapFolder(selection, "A");
        tap(selection.imageAlbumList, 0);
        tapFolder(selection, "B");
        tap(selection.imageAlbumList, 0);
        selection.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        TestMedia.waitFor(() -> shadowOf(selection).peekNextStartedActivity() != null);
        assertEquals(1.0, TestMedia.duration(new File(GlobalClass.copiedVideoPaths.get(0))), 0.1);
        assertEquals(2.0, TestMedia.duration(new File(GlobalClass.copiedVideoPaths.get(1))), 0.1);
    }

    @Test
    public void aPickThatCannotBeCopiedOpensNoEditor() {
        File a1 = TestMedia.makeVideo(new File(storage, "A/a1.mp4"), 1, 320, 240, true);
        TestMedia.makeVideo(new File(storage, "A/a2.mp4"), 1, 320, 240, true);
        ImageSelectionActivity selection = openSelection();
        // A is the only folder, so its videos are listed without tapping an album.
        tap(selection.imageAlbumList, 0);
        tap(selection.imageAlbumList, 1);
        // a1 is deleted after it was picked, so copying it fails at Done.
        assertTrue(a1.delete());
        selection.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        String failed = selection.getString(R.string.export_failed);
        // The only sign of failure is the toast, which may come after the copy runs, so this waits
        // for it.
        TestMedia.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(selection).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheSelectionThatMyVideosOpensAgain() {
        TestMedia.makeVideo(new File(storage, "A/a1.mp4"), 1, 320, 240, true);
        app.loadVideoList();
        // Tapping list_empty on the album screen opens the selection screen. The loop repeats this
        // twice to show that backing out leaves no pick behind for the next visit.
        VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            album.findViewById(R.id.list_empty).performClick();
            ImageSelectionActivity selection = Robolectric.buildActivity(ImageSelectionActivity.class,
                    shadowOf(album).getNextStartedActivity()).setup().get();
            tap(selection.imageAlbumList, 0);
            // Back must both finish the screen and drop the pick.
            selection.onBackPressed();
            assertTrue(selection.isFinishing());
            assertEquals(0, GlobalClass.selectedVideos.size());
        }
    }

    @Test
    public void asksForTwoToFivePicksAndClearEmptiesThem() {
        TestMedia.makeVideo(new File(storage, "A/a1.mp4"), 1, 320, 240, true);
        ImageSelectionActivity selection = openSelection();
        tap(selection.imageAlbumList, 0);
        selection.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // A single pick is rejected as too few.
        assertEquals("Select at list two video for merge or join", ShadowToast.getTextOfLatestToast());
        // Five more taps on the same video make six picks of one file; selectionCount counts each
        // repeat.
        for (int i = 0; i < 5; i++) {
            tap(selection.imageAlbumList, 0);
        }
        assertEquals(6, app.getVideosForBucket(app.currentBucketId).get(0).selectionCount);
        selection.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // Six picks are over the limit of five, and no screen is started.
        assertEquals("Select maximum 5 video for merge or join", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selection).getNextStartedActivity());

        // Clear resets the global list, the counter text and the per-video count.
        selection.clearButton.performClick();
        assertEquals(0, GlobalClass.selectedVideos.size());
        assertEquals("0", selection.imageCountView.getText().toString());
        assertEquals(0, app.getVideosForBucket(app.currentBucketId).get(0).selectionCount);
    }

    private static String colourClip(String colour) {
        // The clips are written directly into joinerDir, where the selection screen puts its
        // copies, so the arrange screen can be started by setting copiedVideoPaths alone.
        File file = new File(AppStorage.joinerDir, colour + ".mp4");
        TestMedia.run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colour + ":s=320x240:d=1:r=25",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                file.getAbsolutePath()));
        return file.getAbsolutePath();
    }

    @Test
    public void dragToTheTopReordersTheMerge() {
        String blue = colourClip("blue"), green = colourClip("green"), red = colourClip("red");
        GlobalClass.copiedVideoPaths = new ArrayList<>(Arrays.asList(blue, green, red));
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        idle(500);
        // The third row is dragged onto the first.
        View third = edit.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        View first = edit.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        float x = third.getLeft() + third.getWidth() / 2f, y = third.getTop() + third.getHeight() / 2f;
        // The drop point is the third row's centre moved up by the gap between the two row tops,
        // then 10 px more. It lands just above the first row's centre.
        float endY = y + first.getTop() - third.getTop() - 10;
        long down = SystemClock.uptimeMillis();
        edit.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000); // long press picks the clip up
        // No idling while dragged past the list's top: the helper's auto-scroll would run endlessly.
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover the path in equal steps; at i = 5 the touch is halfway to endY.
            edit.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
        }
        edit.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        // Idling here lets the drop finish and the list report its new order.
        idle(1000);
        assertEquals(Arrays.asList(red, green, blue), GlobalClass.copiedVideoPaths);

        File out = merge(edit);
        // inputArgs follows the list order, each entry written as "-i path " with a trailing
        // space.
        assertEquals("-i " + red + " -i " + green + " -i " + blue + " ", edit.inputArgs);
        // The first frame is the red clip's: red has a high V (Cr) average.
        String v = TestMedia.run(Arrays.asList("ffprobe", "-v", "error", "-f", "lavfi", "-i",
                "movie=" + out.getAbsolutePath() + ",crop=16:16:232:232,signalstats", "-read_intervals", "%+#1",
                "-show_entries", "frame_tags=lavfi.signalstats.VAVG", "-of", "csv=p=0")).trim().split("\\s+")[0];
        // The probe crops a 16x16 patch at the centre of the 480x480 frame (232 + 8 = 240), reads
        // only the first frame and keeps the first VAVG value, which the assertion prints if it
        // fails.
        assertTrue(v, Double.parseDouble(v) > 200);
    }
}

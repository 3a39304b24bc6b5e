/*
 * Exercises the reverse feature end to end. The picker Reverse_MyVideoActivity lists the videos
 * GlobalClass loaded and routes a tapped row by GlobalClass.selectedMode. A missing storage
 * permission detours through Reverse_PermissionActivity, whose result starts the picker again.
 * Reverse_VideoReverseActivity exports a reversed copy and opens the player, and VideoPlayActivity
 * plays a path and toggles on its button. Clips are real files from TestMedia, and export checks
 * wait for the activity to finish before probing the output's streams and length.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.video.common.AppStorage;

import java.io.File;
import java.util.Arrays;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAnimationPreviewActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_MyVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_PermissionActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity.Reverse_VideoReverseActivity;

/** Pick a video, reverse it, play the result. */
@RunWith(RobolectricTestRunner.class)
public class ReverseJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Grants read and write together, as both the picker and the exports need storage.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lays the list out and taps the row showing the title. */
    private static void tapRow(RecyclerView list, String title) {
        // A RecyclerView creates no child rows until measured and laid out; an exact 480x800 box
        // lets the adapter bind the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached rows are searched, and each row's root view is cast to TextView, so a
            // row must be the text view itself.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void pickListsTheDevicesVideosAndOpensTheModesEditor() {
        grantStorage();
        TestMedia.makeVideo(new File(root, "DCIM/a.mp4"), 1, 160, 120, false);
        File b = TestMedia.makeVideo(new File(root, "Movies/b.mp4"), 1, 160, 120, false);
        TestMedia.registerMediaStore();
        // The clips were made after the application started, so the list is reloaded here; mode 0
        // is the reverse card's mode.
        GlobalClass.instance.loadVideoList();
        GlobalClass.selectedMode = 0;
        Reverse_MyVideoActivity picker = Robolectric.setupActivity(Reverse_MyVideoActivity.class);
        RecyclerView list = picker.findViewById(R.id.rv_videos);
        // Clips from DCIM and Movies both appear in one list.
        assertEquals(2, list.getAdapter().getItemCount());

        tapRow(list, "b.mp4");
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(Reverse_VideoReverseActivity.class.getName(), editor.getComponent().getClassName());
        // For the reverse mode the path and name travel as intent extras.
        assertEquals(b.getAbsolutePath(), editor.getStringExtra("VideoPath"));
        assertEquals("b.mp4", editor.getStringExtra("VideoName"));

        // Change music (mode 5) reads its path from GlobalClass.selectedVideoPath.
        GlobalClass.selectedMode = 5;
        // Same picker, same row, only the mode changed, so the route is chosen at tap time and not
        // when the picker was created.
        tapRow(list, "b.mp4");
        editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoAnimationPreviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), GlobalClass.selectedVideoPath);
    }

    @Test
    public void pickWithoutPermissionAsksForItThenListsAnEmptyDevice() {
        TestMedia.registerMediaStore();
        // No permission is granted, so setup itself starts the permission screen and finishes the
        // picker.
        Reverse_MyVideoActivity picker = Robolectric.setupActivity(Reverse_MyVideoActivity.class);
        Intent asked = shadowOf(picker).getNextStartedActivity();
        assertEquals(Reverse_PermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(picker.isFinishing());

        // The permission screen is built from the intent the picker sent, as the system would
        // start it.
        Reverse_PermissionActivity screen = Robolectric.buildActivity(Reverse_PermissionActivity.class, asked).setup().get();
        screen.findViewById(R.id.btn_allow_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        // The grant is applied before the result callback, so any permission check made after it
        // also passes; the result array uses 0, the value of PERMISSION_GRANTED.
        grantStorage();
        screen.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{0, 0});
        Intent listIntent = shadowOf(screen).getNextStartedActivity();
        Reverse_MyVideoActivity list = Robolectric.buildActivity(Reverse_MyVideoActivity.class, listIntent).setup().get();
        // No clips exist on storage in this test, so the list is empty and the no-videos text
        // shows.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_videos)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_videos).getVisibility());
    }

    /**
     * Opens the reverse screen with only a VideoPath extra and taps reverse; callers then wait for
     * finishing or check the state at once.
     */
    private Reverse_VideoReverseActivity reverse(File clip) {
        Intent intent = new Intent(app, Reverse_VideoReverseActivity.class).putExtra("VideoPath", clip.getAbsolutePath());
        Reverse_VideoReverseActivity activity = Robolectric.buildActivity(Reverse_VideoReverseActivity.class, intent).setup().get();
        activity.findViewById(R.id.reverseVideo).performClick();
        return activity;
    }

    @Test
    public void reverseExportsVideoAndAudioOfTheInputsLengthAndOpensThePlayer() {
        File clip = TestMedia.makeVideo(new File(root, "DCIM/clip.mp4"), 2, 160, 120, true);
        final Reverse_VideoReverseActivity activity = reverse(clip);
        // The activity finishing marks a completed export that started the player.
        TestMedia.waitFor(activity::isFinishing);

        File out = new File(activity.outputPath);
        assertEquals(AppStorage.outputDir, out.getParentFile());
        // The file name goes into the failure message so a wrong name is shown.
        assertTrue(out.getName(), out.getName().matches("ReverseVideo_.+\\.mp4"));
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        // A reversed 2 s clip stays 2 s, within 0.2 s.
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        assertEquals(out.getAbsolutePath(), TestMedia.playedFile(activity).getAbsolutePath());
    }

    @Test
    public void reverseOfAFileThatIsNotAVideoFailsWithAMessage() {
        // A file named .mp4 whose content is not a video.
        Reverse_VideoReverseActivity activity = reverse(TestMedia.makeBroken(new File(root, "DCIM/broken.mp4")));
        TestMedia.assertExportFailed(activity, activity.progressLayout);
    }

    @Test
    public void reverseRefusesAPathWithASpaceBeforeRunning() {
        // The space is in the folder name; the screen refuses at the tap, so no output path is
        // set, no progress shows and the activity stays open.
        File clip = TestMedia.makeVideo(new File(root, "My Videos/clip.mp4"), 1, 160, 120, true);
        Reverse_VideoReverseActivity activity = reverse(clip);
        assertNull(activity.outputPath);
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void playPlaysThePathAndTogglesOnTheButton() {
        File clip = TestMedia.makeVideo(new File(root, "DCIM/clip.mp4"), 1, 160, 120, true);
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra(Intent.EXTRA_TEXT, clip.getAbsolutePath());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // The path arrives in EXTRA_TEXT, and playback starts at setup without a tap.
        assertEquals(clip.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());
        assertTrue(player.videoView.isPlaying());

        // The first tap pauses and relabels the button Play; the second resumes.
        player.playButton.performClick();
        assertFalse(player.videoView.isPlaying());
        assertEquals("Play", player.playButton.getText().toString());
        player.playButton.performClick();
        assertTrue(player.videoView.isPlaying());
    }
}

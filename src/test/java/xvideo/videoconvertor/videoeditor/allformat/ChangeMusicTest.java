/*
 * Exercises mode 5 with Robolectric and real media files: a preview screen built from
 * GlobalClass.selectedMode and selectedVideoPath, the song editor listing the public Music folder,
 * and the frame loader reading the bundled music1.mp3. setUp makes every shadow MediaPlayer report
 * the bundled track's measured length and creates the Music folder. startPreview and pickSong are
 * the shared steps, and outputs are checked through TestMedia's probing helpers.
 */
package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import app.media.model.SelectionState;
import app.video.common.AppStorage;
import joiner.adapter.SoundFileLoader;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAnimationPreviewActivity;

/** Change a video's music (mode 5): the preview with the bundled music, and the song editor. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMusicTest {
    /**
     * A relative path into the source tree, so the tests must run with the project root as working
     * directory.
     */
    private static final File MUSIC1 = new File("src/main/res/raw/music1.mp3");
    private final File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

    @Before
    public void setUp() {
        // The device's decoder: every source plays for the bundled track's real length.
        int millis = (int) (TestMedia.duration(MUSIC1) * 1000);
        // The provider ignores which source is asked for, so every file, the cut song included,
        // reports the same length to the player; the 0 is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        musicDir.mkdirs();
    }

    private ActivityController<VideoAnimationPreviewActivity> previewController;

    private VideoAnimationPreviewActivity startPreview() {
        // A 4 s clip of 160x120 under external storage; the size and length assertions in
        // doneMuxesBundledMusicIntoVideo depend on these arguments.
        File video = TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "my clips/v.mp4"), 4, 160, 120, false);
        GlobalClass.selectedMode = 5;
        GlobalClass.selectedVideoPath = video.getAbsolutePath();
        // The controller is kept so savedRangeBecomesPreviewMusic can drive the screen through
        // pause, stop and destroy.
        previewController = Robolectric.buildActivity(VideoAnimationPreviewActivity.class).setup();
        VideoAnimationPreviewActivity preview = previewController.get();
        // The bundled music is copied in the background, then plays.
        TestMedia.waitFor(() -> preview.mediaPlayer != null);
        return preview;
    }

    private SongEditActivity pickSong(String name) {
        SongEditActivity editor = Robolectric.buildActivity(SongEditActivity.class).setup().get();
        RecyclerView list = editor.findViewById(R.id.song_list);
        // Only rows laid out by setup are searched, so a name beyond the first screenful would not
        // be found and the AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals(name)) {
                row.performClick();
                return editor;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void doneMuxesBundledMusicIntoVideo() {
        VideoAnimationPreviewActivity preview = startPreview();
        // Before Done is tapped, the bundled music's length must already be in the cached
        // selection.
        assertTrue(preview.globalClass.cachedSelection.duration > 0);
        shadowOf(preview).clickMenuItem(R.id.menu_done);
        TestMedia.waitFor(preview::isFinishing);

        // The file handed to the player is the export, so its folder, name pattern, streams,
        // codec, size and 4 s length are checked on it.
        File out = TestMedia.playedFile(preview);
        assertEquals(AppStorage.musicDir, out.getParentFile());
        assertTrue(out.getName().matches("ChangeMusic_.*\\.mp4"));
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        assertEquals("h264,160,120", TestMedia.probe(out, "stream=codec_name,width,height"));
        assertEquals(4.0, TestMedia.duration(out), 0.2);
    }

    @Test
    public void savedRangeBecomesPreviewMusic() {
        // A 4 s stereo sine tone is written into Music so the song list has a known entry named
        // tone.mp3.
        TestMedia.run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=4", "-ac", "2",
                new File(musicDir, "tone.mp3").getAbsolutePath()));
        VideoAnimationPreviewActivity preview = startPreview();
        shadowOf(preview).clickMenuItem(R.id.menu_music);
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        Intent intent = started.intent;
        assertEquals(SongEditActivity.class.getName(), intent.getComponent().getClassName());

        SongEditActivity editor = pickSong("tone.mp3");
        TestMedia.waitFor(() -> editor.soundFile != null && editor.maxPos > 0);
        // One waveform pixel per frame: 4 s of 1152-sample frames at 44100 Hz.
        assertEquals(153, editor.waveformView.maxPos(), 2);
        // Start 1 and end 2 cut a 1 s range, which the checks below expect within 0.06 s in the
        // file and 30 ms in the stored selection.
        editor.startText.setText("1");
        editor.endText.setText("2");
        editor.findViewById(R.id.song_save).performClick();
        TestMedia.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        SelectionState selection = GlobalClass.instance.cachedSelection;
        assertEquals(1.0, TestMedia.duration(new File(selection.path)), 0.06);
        assertEquals(1000, selection.duration, 30);
        MediaPlayer bundled = preview.mediaPlayer;
        // The result is delivered by hand with the same intent; the preview must then point its
        // player at the saved file and be playing.
        shadowOf(preview).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(DataSource.toDataSource(selection.path), shadowOf(preview.mediaPlayer).getDataSource());
        assertTrue(preview.mediaPlayer.isPlaying());
        // The player of the bundled music is let go, and the song's when the screen closes.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bundled).getState());
        MediaPlayer song = preview.mediaPlayer;
        previewController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
    }

    @Test
    public void fileWithoutExtensionShowsError() throws Exception {
        // A copy with no extension is listed by its bare name; picking it must end in the error
        // dialog, and confirming the dialog closes the editor.
        java.nio.file.Files.copy(MUSIC1.toPath(), new File(musicDir, "song").toPath());
        SongEditActivity editor = pickSong("song");
        TestMedia.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.no_extension_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestMedia.waitFor(editor::isFinishing);
    }

    @Test
    public void loaderReadsEveryFrameAndCopiesThem() throws Exception {
        // music1 is MPEG-2 (576 samples a frame) behind an ID3 tag and an Info frame.
        SoundFileLoader sound = SoundFileLoader.create(MUSIC1.getAbsolutePath(), null);
        assertEquals(576, sound.samplesPerFrame);
        // Length from frames: frame count × 576 / sample rate, which must match the probed length
        // within 0.02 s despite the ID3 tag and Info frame.
        double seconds = (double) sound.getNumFrames() * sound.samplesPerFrame / sound.sampleRate;
        assertEquals(TestMedia.duration(MUSIC1), seconds, 0.02);
        File copy = new File(AppStorage.tempDir, "copy.mp3");
        // Writing frames 0 up to getNumFrames copies the whole track, so the copy's probed length
        // must match within 0.03 s.
        sound.writeFile(copy, 0, sound.getNumFrames());
        assertEquals(seconds, TestMedia.duration(copy), 0.03);
    }
}

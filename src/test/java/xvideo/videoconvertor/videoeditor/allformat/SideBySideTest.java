package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.video.common.AppStorage;

import java.io.File;
import java.util.Arrays;

import xvideo.videoconvertor.videoeditor.allformat.VideoDuets.SidebySide_MergeVideo;

/** Side by side: two videos picked through the system picker, merged into one 960x480 video. */
@RunWith(RobolectricTestRunner.class)
public class SideBySideTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), "duet");

    @Before
    public void setUp() {
        // Runs before each test: storage granted and the media store registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.registerMediaStore();
    }

    /** Gives Robolectric's media retriever what a device reads from the file: size, length, a frame. */
    private static File decodable(File clip) {
        String path = clip.getAbsolutePath();
        // probe gives "width,height", for example "320,240" for wide.mp4, split into two strings.
        String[] size = TestMedia.probe(clip, "stream=width,height").split(",");
        // Seconds to milliseconds, rounded: 2.0 s gives 2000.
        long ms = Math.round(TestMedia.duration(clip) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // Frames are keyed in microseconds at mid-clip: 2000 ms gives 1,000,000, holding a blank
        // bitmap of the clip's size.
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000 / 2, Bitmap.createBitmap(
                Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
        return clip;
    }

    /** Taps the image, checks the picker's request and returns the file as the picker would. */
    private static void choose(SidebySide_MergeVideo activity, int image, int request, File file) {
        activity.findViewById(image).performClick();
        // Pops the started request so its code and intent can be checked and then answered.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals("video/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Delivers RESULT_OK as if from the picker, carrying the uri TestMedia.uriOf gives for the
        // file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(TestMedia.uriOf(activity, file)));
        // Copies are named by request code, so two picks both called clip.mp4 become 1_clip.mp4
        // and 2_clip.mp4 and do not collide.
        File copy = new File(AppStorage.cacheDirectory, request + "_" + file.getName());
        // Waits until the copy is full length and the static path for this request, first for 1
        // and second for 2, points at it.
        TestMedia.waitFor(() -> copy.length() == file.length()
                && copy.getAbsolutePath().equals(request == 1 ? SidebySide_MergeVideo.firstCopiedPath
                : SidebySide_MergeVideo.secondCopiedPath));
    }

    /** Picks the clip, checks its thumbnail and gives its copy to the media retriever. */
    private static void pick(SidebySide_MergeVideo activity, int image, int request, File clip) {
        choose(activity, image, request, clip);
        Bitmap thumb = ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap();
        // The thumbnail keeps the source width: 320 for wide, 240 for tall.
        assertEquals(Integer.parseInt(TestMedia.probe(clip, "stream=width")), thumb.getWidth());
        // The copy, not the source, is what the merge reads through the static paths, so it is the
        // one made decodable.
        decodable(new File(AppStorage.cacheDirectory, request + "_" + clip.getName()));
    }

    /** Merges the two picks and returns the file that the player opened. */
    private static File merge(SidebySide_MergeVideo activity) {
        activity.findViewById(R.id.mergevideo).performClick();
        // The activity finishing marks a completed merge that started the player.
        TestMedia.waitFor(activity::isFinishing);
        File out = TestMedia.playedFile(activity);
        assertEquals(AppStorage.outputDir, out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("VideoDuets_.*\\.mp4"));
        // Output is 960x480 whatever the inputs, here 320x240 beside 240x320.
        assertEquals("960,480", TestMedia.probe(out, "stream=width,height"));
        return out;
    }

    @Test
    public void mergesTwoPickedVideosSideBySide() {
        File wide = decodable(TestMedia.makeVideo(new File(folder, "wide.mp4"), 2, 320, 240, true));
        File tall = decodable(TestMedia.makeVideo(new File(folder, "tall.mp4"), 2, 240, 320, true));
        SidebySide_MergeVideo activity = Robolectric.buildActivity(SidebySide_MergeVideo.class).setup().get();
        Button merge = activity.findViewById(R.id.mergevideo);

        // Before any pick, merge is off and the second image is disabled; the first pick enables
        // only the second image, and merge waits for both.
        assertFalse(merge.isEnabled());
        assertFalse(activity.secondImage.isEnabled());
        pick(activity, R.id.videoimage, 1, wide);
        assertFalse(merge.isEnabled());
        assertTrue(activity.secondImage.isEnabled());
        pick(activity, R.id.videoimage1, 2, tall);
        assertTrue(merge.isEnabled());
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(merge(activity)));
    }

    @Test
    public void aVideoWithoutAudioAndOneOfTheSameNameAreMergedToo() {
        File wide = decodable(TestMedia.makeVideo(new File(folder, "clip.mp4"), 2, 320, 240, true));
        // Same file name in a subfolder and no audio track: the copies must not overwrite each
        // other, and a silent input must still merge.
        File silent = decodable(TestMedia.makeVideo(new File(folder, "silent/clip.mp4"), 2, 320, 240, false));
        SidebySide_MergeVideo activity = Robolectric.buildActivity(SidebySide_MergeVideo.class).setup().get();
        pick(activity, R.id.videoimage, 1, wide);
        pick(activity, R.id.videoimage1, 2, silent);
        // Two copies: the first keeps its audio.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(new File(SidebySide_MergeVideo.firstCopiedPath)));
        assertEquals(Arrays.asList("video"), TestMedia.streams(new File(SidebySide_MergeVideo.secondCopiedPath)));
        // The merged output keeps an audio track although only one input has one.
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(merge(activity)));
    }

    @Test
    public void aPickThatIsNotAVideoFailsTheMergeWithAMessage() {
        File wide = decodable(TestMedia.makeVideo(new File(folder, "wide.mp4"), 2, 320, 240, true));
        File broken = TestMedia.makeBroken(new File(folder, "broken.mp4"));
        SidebySide_MergeVideo activity = Robolectric.buildActivity(SidebySide_MergeVideo.class).setup().get();
        pick(activity, R.id.videoimage, 1, wide);
        // No thumbnail can be made of it: the picker's image stays.
        Drawable image = activity.secondImage.getDrawable();
        // choose rather than pick: no thumbnail is checked, and the broken copy is not made
        // decodable.
        choose(activity, R.id.videoimage1, 2, broken);
        // The very same Drawable object, so the image was never replaced.
        assertSame(image, activity.secondImage.getDrawable());
        activity.findViewById(R.id.mergevideo).performClick();
        // The merge fails, and the helper is given the progress layout to check.
        TestMedia.assertExportFailed(activity, activity.progressLayout);
    }
}

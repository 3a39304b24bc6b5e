package xvideo.videoconvertor.videoeditor.allformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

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
    /** Gives Robolectric's media retriever what a device reads from the file: size, length, a frame. */
    private static File decodable(File clip) {
        String path = clip.getAbsolutePath();
        String[] size = TestMedia.probe(clip, "stream=width,height").split(",");
        long ms = Math.round(TestMedia.duration(clip) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000 / 2, Bitmap.createBitmap(
                Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
        return clip;
    }

    /** Taps the image, checks the picker's request and returns the clip as the picker would. */
    private static void pick(SidebySide_MergeVideo activity, int image, int request, File clip) {
        activity.findViewById(image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals("video/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(TestMedia.uriOf(activity, clip)));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) activity.findViewById(image)).getDrawable()).getBitmap();
        assertEquals(Integer.parseInt(TestMedia.probe(clip, "stream=width")), thumb.getWidth());
        File copy = new File(AppStorage.cacheDirectory, clip.getName());
        TestMedia.waitFor(() -> copy.length() == clip.length()
                && copy.getAbsolutePath().equals(request == 1 ? SidebySide_MergeVideo.firstCopiedPath
                : SidebySide_MergeVideo.secondCopiedPath));
        decodable(copy);
    }

    @Test
    public void mergesTwoPickedVideosSideBySide() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "duet");
        File wide = decodable(TestMedia.makeVideo(new File(folder, "wide.mp4"), 2, 320, 240, true));
        File tall = decodable(TestMedia.makeVideo(new File(folder, "tall.mp4"), 2, 240, 320, true));
        TestMedia.registerMediaStore();
        SidebySide_MergeVideo activity = Robolectric.buildActivity(SidebySide_MergeVideo.class).setup().get();
        Button merge = activity.findViewById(R.id.mergevideo);

        assertFalse(merge.isEnabled());
        pick(activity, R.id.videoimage, 1, wide);
        assertFalse(merge.isEnabled());
        pick(activity, R.id.videoimage1, 2, tall);
        assertTrue(merge.isEnabled());

        merge.performClick();
        TestMedia.waitFor(activity::isFinishing);
        File out = TestMedia.playedFile(activity);
        assertEquals(AppStorage.outputDir, out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("VideoDuets_.*\\.mp4"));
        assertEquals("960,480", TestMedia.probe(out, "stream=width,height"));
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
    }
}

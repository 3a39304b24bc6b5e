/*
 * Sets up a crop-and-trim screen. onCreate reads the VideoPath and VideoName extras and fixes an
 * output path in AppStorage.outputDir, stamped with the time the screen opened. It finds the crop
 * view, range slider, video view and the two bottom panels, then hands this activity to a separate
 * listener class for each button. readVideo runs before the video view is loaded: it gives the
 * crop view the frame size as shown and gives the slider the duration. The static helpers take the
 * activity as a parameter and act on its public views.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoCutter;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import app.crop.listener.Aspect16x8ClickListener;
import app.crop.listener.Aspect16x9ClickListener;
import app.crop.listener.Aspect1x1ClickListener;
import app.crop.listener.Aspect4x3ClickListener;
import app.crop.listener.Aspect8x16ClickListener;
import app.crop.listener.CutClickListener;
import app.crop.listener.FreeAspectClickListener;
import app.crop.listener.RefreshClickListener;
import app.crop.listener.ToggleClickListener;
import app.crop.view.CropView;
import app.crop.view.RangeSlider;
import app.video.common.AppStorage;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * Cut/trim with crop: a crop box over the video, aspect buttons that lock it, and a time range;
 * the cut button hands both to ffmpeg (CutClickListener) and the result opens in the player.
 */
public class VideoCropActivity extends AppCompatActivity {
    public CropView cropView;
    public RangeSlider rangeSlider;
    public VideoView videoView;
    public View aspectLayout;
    public View trimLayout;
    public LinearLayout loadingLayout;
    public LottieAnimationView loadingAnimation;
    /** The buffer and formatter that the times for ffmpeg are written with. */
    public StringBuilder timeBuilder = new StringBuilder();
    /**
     * Text formatted through this Formatter is written into timeBuilder and builds up there until
     * the builder is cleared.
     */
    public Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    public String inputPath;
    public String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity_video);
        Bundle extras = getIntent().getExtras();
        this.inputPath = extras.getString("VideoPath");
        // Needs a theme with an action bar; without one, getSupportActionBar() returns null and
        // this line throws.
        getSupportActionBar().setTitle(extras.getString("VideoName"));
        // The timestamp comes from when the screen opened, not from when the cut runs.
        this.outputPath = new File(AppStorage.outputDir, "VideoCrop_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
        this.cropView = (CropView) findViewById(R.id.crop_view);
        this.rangeSlider = (RangeSlider) findViewById(R.id.range_slider);
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.aspectLayout = findViewById(R.id.aspect_layout);
        this.trimLayout = findViewById(R.id.trim_layout);
        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        this.loadingAnimation = (LottieAnimationView) findViewById(R.id.loading_animation);
        // Metadata is read through a separate retriever, so it does not wait for the VideoView to
        // prepare.
        readVideo();
        this.videoView.setVideoPath(this.inputPath);
        this.videoView.seekTo(100);
        findViewById(R.id.btn_free).setOnClickListener(new FreeAspectClickListener(this));
        findViewById(R.id.btn_1_1).setOnClickListener(new Aspect1x1ClickListener(this));
        findViewById(R.id.btn_4_3).setOnClickListener(new Aspect4x3ClickListener(this));
        findViewById(R.id.btn_16_9).setOnClickListener(new Aspect16x9ClickListener(this));
        findViewById(R.id.btn_16_8).setOnClickListener(new Aspect16x8ClickListener(this));
        findViewById(R.id.btn_8_16).setOnClickListener(new Aspect8x16ClickListener(this));
        findViewById(R.id.btn_refresh).setOnClickListener(new RefreshClickListener(this));
        findViewById(R.id.btn_toggle).setOnClickListener(new ToggleClickListener(this));
        findViewById(R.id.btn_cut).setOnClickListener(new CutClickListener(this));
    }

    /** Gives the crop view the video's size as shown (turned by its rotation) and the slider its duration. */
    private void readVideo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.inputPath);
            // extractMetadata returns text. A missing value makes parseInt throw, and the catch
            // below skips the remaining setup, so the crop view and slider keep their defaults.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Only 90 and 270 swap the sides: a 1920x1080 recording tagged 90 reaches the crop
            // view as 1080 wide and 1920 high.
            boolean turned = "90".equals(rotation) || "270".equals(rotation);
            this.cropView.setVideoSize(turned ? height : width, turned ? width : height);
            // The duration is in milliseconds, so the slider's values are milliseconds too.
            this.rangeSlider.setMaxValue(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts the crop box back on the whole video, or the largest box of the locked ratio. */
    public static void refreshCrop(VideoCropActivity activity) {
        activity.cropView.resetCropBox();
    }

    /** Switches the bottom panel between the aspect buttons (crop) and the time range (trim). */
    public static void toggleCropMode(VideoCropActivity activity) {
        // The aspect panel's visibility is the only record of the mode. Each call sets the two
        // panels to opposite states: when the aspect buttons show, they are hidden and the trim
        // range appears, and the reverse.
        boolean cropMode = activity.aspectLayout.getVisibility() == View.VISIBLE;
        activity.aspectLayout.setVisibility(cropMode ? View.GONE : View.VISIBLE);
        activity.trimLayout.setVisibility(cropMode ? View.VISIBLE : View.GONE);
    }
}

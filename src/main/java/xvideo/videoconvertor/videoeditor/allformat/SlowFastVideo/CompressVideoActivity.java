/*
 * Previews a chosen video and re-encodes it with FFmpeg at a bitrate the user picks, writing a
 * timestamped MP4 into the app's output folder. onCreate reads the source path from the intent
 * extras, fills the bitrate spinner and hands the VideoView's events to outside listener classes.
 * The toolbar next button and the menu's next item both pause playback and call compressVideo,
 * which shows a looping loader and starts the FFmpeg run. When the run finishes, the file is
 * registered with the media scanner, its path goes to VideoPlayActivity and this screen finishes;
 * when it fails, the loader hides again. A wake lock is held from onResume to onPause.
 */
package xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.rate.AppBootstrap;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;
import app.player.CompressCompletionListener;
import app.player.CompressErrorListener;
import app.player.CompressPlaybackRunnable;
import app.player.CompressPreparedListener;
import app.player.CompressSpinnerAdapter;
import app.player.CompressTouchListener;
import app.player.PlaybackFlags;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

@SuppressLint("NewApi")
public class CompressVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in the constructor, so it exists before onCreate; its update runnable is given this
     * activity.
     */
    public PlaybackHandler mHandler;
    /**
     * Set to FALSE at each place that pauses the video, always together with showing the play
     * button again.
     */
    public Boolean playingFlag;
    /**
     * compressVideo matches the selected label against these exact strings, so a renamed or added
     * label needs a matching branch there, or it falls back to "64k".
     */
    public ArrayList<String> bitrateLabels;

    /**
     * Created in onCreate but held only between onResume and onPause.
     */
    public PowerManager.WakeLock wakeLock;
    public String sourcePath;
    /**
     * Set anew on each run and read later by the FFmpeg finish callback, so it must not change
     * while a run is in progress.
     */
    public String outputPath;
    public String videoPath;
    /**
     * onCreate reads extras without a null check, so the starting intent must carry a bundle with
     * "VideoPath".
     */
    public Bundle receivedBundle;
    public VideoView videoView;
    public TextView titleView;
    public Button playButton;
    public Spinner bitrateSpinner;
    public LinearLayout progressView;
    public LottieAnimationView loaderView;
    public ImageButton backButton;
    public ImageButton nextButton;
    public PowerManager pm;
    @Override
    public void onBackPressed() {
        // Playback is paused and the play button restored before leaving, the same steps the next
        // button and the menu item take.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playingFlag = Boolean.FALSE;
            this.playButton.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compress_activity_video);
        // Keeps the display on while this screen exists; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only creates the lock; onResume acquires it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        receivedBundle = getIntent().getExtras();
        receivedBundle.getString("VideoName");
        videoPath = receivedBundle.getString("VideoPath");

        videoView = (VideoView) findViewById(R.id.videoView_compress);
        playButton = (Button) findViewById(R.id.btn_play_compress);
        bitrateSpinner = (Spinner) findViewById(R.id.spinner_compress);

        // Index order matters: the selection below picks index 2, which is "64KB".
        bitrateLabels = new ArrayList<>();
        bitrateLabels.add("16KB");
        bitrateLabels.add("32KB");
        bitrateLabels.add("64KB");
        bitrateLabels.add("128KB");
        bitrateLabels.add("256KB");
        bitrateLabels.add("512KB");
        bitrateLabels.add("768KB");
        bitrateLabels.add("1024KB");
        bitrateLabels.add("1280KB");

        ArrayAdapter<String> adapter = new CompressSpinnerAdapter(this, CompressVideoActivity.this, R.layout.compress_spinner_items, bitrateLabels);
        adapter.setDropDownViewResource(R.layout.compress_spinner_items);
        bitrateSpinner.setAdapter(adapter);
        // Starting on "64KB" matches the "64k" fallback that compressVideo uses when no label
        // matches.
        this.bitrateSpinner.setSelection(2);



        videoView.setVideoPath(videoPath);
        // Positions the preview at 100 ms before any playback starts.
        videoView.seekTo(100);
        videoView.setOnErrorListener(new CompressErrorListener(this));
        videoView.setOnCompletionListener(new CompressCompletionListener(this));
        videoView.setOnTouchListener(new CompressTouchListener(this));
        videoView.setOnPreparedListener(new CompressPreparedListener(this));

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.slowportionvideo));
        titleView.setTextColor(Color.WHITE);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the menu path, this button does not remove the menu item; the visibility
                // check at the start of compressVideo is what blocks a second run here.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playingFlag = Boolean.FALSE;
                    playButton.setVisibility(View.VISIBLE);
                }
                compressVideo();
            }
        });
        loaderView = (LottieAnimationView) findViewById(R.id.download_loader_view);
        progressView = (LinearLayout) findViewById(R.id.lin_progressview);
        // The overlay stays hidden until compressVideo shows it. A failed export hides it again;
        // after a successful one, finishing the activity removes it.
        progressView.setVisibility(View.GONE);
    }

    public final void compressVideo() {
        // One compression at a time: the loader shows while one runs.
        if (progressView.getVisibility() == View.VISIBLE) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        loaderView.setAnimation(R.raw.loading_video);
        loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.playAnimation();
        // An infinite repeat count loops the animation until the activity finishes or the export fails.
        loaderView.setRepeatCount(LottieDrawable.INFINITE);

        // The source path is copied at start, so the FFmpeg command uses the path that was loaded
        // at that moment.
        sourcePath = videoPath;

        // Locale.ENGLISH keeps month abbreviations in English whatever the device language; two
        // runs in the same second get the same name, and "-y" then overwrites the earlier file.
        String timeStamp = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new   Date( ));
        outputPath = new File(AppStorage.outputDir, "VideoCompress_".concat(timeStamp.concat(".mp4"))).getAbsolutePath();

        // Null only when the spinner has no selected item, which sends control to the toast at the
        // end.
        String selectedBitrate = (String) bitrateSpinner.getSelectedItem();
        String bitrate = "64k";
        if (selectedBitrate != null) {
            // Each label maps to the FFmpeg value with the same number, compared ignoring case;
            // for example "256KB" becomes "256k", which FFmpeg reads as 256,000 bits per second.
            if (selectedBitrate.equalsIgnoreCase("16KB")) {
                bitrate = "16k";
            } else if (selectedBitrate.equalsIgnoreCase("32KB")) {
                bitrate = "32k";
            }
            else if (selectedBitrate.equalsIgnoreCase("64KB")) {
                bitrate = "64k";
            }
            else if (selectedBitrate.equalsIgnoreCase("128KB")) {
                bitrate = "128k";
            }
            else if (selectedBitrate.equalsIgnoreCase("256KB")) {
                bitrate = "256k";
            }
            else if (selectedBitrate.equalsIgnoreCase("512KB")) {
                bitrate = "512k";
            }
            else if (selectedBitrate.equalsIgnoreCase("768KB")) {
                bitrate = "768k";
            }
            else if (selectedBitrate.equalsIgnoreCase("1024KB")) {
                bitrate = "1024k";
            }
            else if (selectedBitrate.equalsIgnoreCase("1280KB")) {
                bitrate = "1280k";
            }
            System.gc();
            // Each argument stays separate so paths containing spaces are passed intact
            String[] complexCommand = {"-y", "-i", sourcePath, "-vcodec", "h264", "-b:v",
                    bitrate, "-acodec", "copy", outputPath};

            RxFFmpegInvoke.getInstance().runCommandRxJava(complexCommand).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {
                    // Temp files are cleared and the saved list refreshed before the new file is
                    // scanned, both through a scanner connection and through a scan broadcast.
                    AppStorage.clearTempFiles(CompressVideoActivity.this);
                    AppStorage.refreshSaved(CompressVideoActivity.this);
                    new MediaScanner(getApplicationContext(), new File(outputPath));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(outputPath)));
                    sendBroadcast(intent);
                    // The player receives the output path as EXTRA_TEXT; this screen finishes
                    // right after the launch, which also removes the loader.
                    Intent intent1 = new Intent(CompressVideoActivity.this, VideoPlayActivity.class);
                    intent1.putExtra(Intent.EXTRA_TEXT, outputPath);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityLauncher.launch(loaderView, intent1);
                    finish();
                    AppBootstrap.onTaskFinished();
                }

                @Override
                public void onProgress(int progress, long progressTime) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String message) {
                    // The menu's next action comes back for another try.
                    progressView.setVisibility(View.GONE);
                    // Invalidating makes the system call onCreateOptionsMenu again, which
                    // re-inflates the menu and replaces optionsMenu.
                    invalidateOptionsMenu();
                    Toast.makeText(CompressVideoActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Reached only when the spinner returns no selected item; no FFmpeg run starts, but
            // the loader shown above stays visible.
            Toast.makeText(getApplicationContext(), "please select Speed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Field initialisers and this body run before onCreate, so playingFlag and mHandler are set
     * before any view or listener uses them.
     */
    public CompressVideoActivity() {
        new Handler();
        playingFlag = Boolean.FALSE;
        mHandler = new PlaybackHandler();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_convert, menu);
        // Kept so onOptionsItemSelected can remove the next item while a run is in progress.
        optionsMenu = menu;
        return true;
    }
    public Menu optionsMenu;
    @Override
    public View onCreateView(View view, String s, Context context, AttributeSet attributeset) {
        return super.onCreateView(view, s, context, attributeset);
    }

    @Override
    public View onCreateView(String s, Context context, AttributeSet attributeset) {
        return super.onCreateView(s, context, attributeset);
    }

    @Override
    public void onDestroy() {
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // Only the next item is handled here; every item is still passed to the superclass.
        if(menuitem.getItemId() == R.id.action_next) {
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.playingFlag = Boolean.FALSE;
                this.playButton.setVisibility(View.VISIBLE);
            }
            // Removing the menu item stops the menu from starting a second FFmpeg run while one is
            // in progress; compressVideo also refuses one while the loader shows.
            optionsMenu.removeItem(R.id.action_next);
            compressVideo();
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause() {
        // Must pair with the acquire in onResume; releasing a reference-counted lock that is not
        // held throws, and onResume always runs before onPause.
        wakeLock.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        wakeLock.acquire();
        // Resets the shared static flag on every resume.
        PlaybackFlags.handlerPosted = false;
        super.onResume();
    }
    /**
     * Scans one file on its own: the constructor connects, the scan starts once the connection is
     * up, and the connection closes when the scan reports back.
     */
    public static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type leaves the scanner to work out the type from the file.
            connection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
    /**
     * Drives periodic playback updates for the preview from the main looper this handler is
     * created on.
     */
    public class PlaybackHandler extends Handler {
        public boolean posted = false;
        public Runnable updateRunnable;

        public PlaybackHandler(){
            this.updateRunnable = new CompressPlaybackRunnable(this, CompressVideoActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            // Clearing the flag before reposting lets the runnable post a new message later.
            posted = false;
            if (videoView.isPlaying()) {
                // While the video plays, the update runnable runs again after 50 ms; once playback
                // stops, no new post is made, so the loop ends.
                postDelayed(updateRunnable, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playingFlag = Boolean.FALSE;
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

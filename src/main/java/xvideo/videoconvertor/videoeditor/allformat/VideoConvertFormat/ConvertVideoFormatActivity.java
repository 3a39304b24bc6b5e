/*
 * Takes the video path passed in the launching intent, plays it in a VideoView and lets the user
 * pick one of eight output types from a spinner, then re-encodes or extracts audio with FFmpeg
 * through RxFFmpeg. The toolbar next button and the menu's next item both pause playback and call
 * startConversion. startConversion treats the visible progress layout as its busy flag, builds the
 * output path from a timestamp and the chosen extension, and runs the FFmpeg arguments
 * asynchronously. On success the output is media-scanned and handed to VideoPlayActivity, and this
 * screen finishes. On error the loader hides and the menu is rebuilt so the user can retry.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import app.player.PlaybackFlags;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;
import app.video.format.FormatCompletionListener;
import app.video.format.FormatErrorListener;
import app.video.format.FormatHandlerRunnable;
import app.video.format.FormatPreparedListener;
import app.video.format.FormatSpinnerAdapter;
import app.video.format.FormatTouchListener;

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
public class ConvertVideoFormatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Spinner labels. Their order matters because onCreate selects index 2, which is "MP4", as the
     * default.
     */
    public ArrayList<String> formats;
    /**
     * Acquired in onResume and released in onPause, so it is held only while the screen is in the
     * foreground.
     */
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    public Menu menu;
    public ImageButton backButton,nextButton;
    public Bundle extras;
    public VideoView videoView;
    public Button playButton;
    public TextView titleView;
    public LinearLayout progressLayout;
    public LottieAnimationView loaderView;
    public Spinner formatSpinner;
    /**
     * Output path without its extension; startConversion rewrites it on each run, and outputPath
     * adds the chosen extension for FFmpeg and for the onFinish callback.
     */
    public String outputBase;
    public String outputPath;
    public String videoPath;
    /**
     * Snapshot of videoPath taken when a conversion starts, used as the FFmpeg input.
     */
    public String sourcePath;


    /**
     * Tracks whether playback is running; every pause path in this class sets it false and shows
     * the play button again.
     */
    public Boolean playing;
    public PlaybackHandler playbackHandler;

    public ConvertVideoFormatActivity() {
        playing = Boolean.FALSE;
        playbackHandler = new PlaybackHandler();
    }


    @Override
    public void onClick (View v) {
        switch (v.getId()) {
        }
    }


    // Keeps re-posting its check while the video is playing.
    public class PlaybackHandler extends Handler {
        /**
         * checkPlayback is reposted every 50 ms while the video plays; pending is cleared whenever
         * a message is handled.
         */
        public Runnable checkPlayback;
        public boolean pending;

        private PlaybackHandler() {
            pending = false;
            checkPlayback = new FormatHandlerRunnable(this, ConvertVideoFormatActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            // While the video is playing, the check runs again in 50 ms through checkPlayback
            // rather than through another message.
            pending = false;
            if (videoView.isPlaying()) {
                postDelayed(checkPlayback, 50L);
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                playing = false;
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pausing before the back navigation resets the play flag and button in the same way as
        // the other pause paths.
        if (videoView.isPlaying()) {
            videoView.pause();
            playing = false;
            playButton.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
        finish();
    }


    /**
     * Scanning can only start once the connection reports it is connected, so the constructor
     * connects, the connected callback scans and the completion callback disconnects; creating an
     * instance starts the whole chain without keeping a reference.
     */
    public static final class MediaScanClient
            implements MediaScannerConnection.MediaScannerConnectionClient
    {
        public MediaScanClient(final Context context, final File file) {
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            connection.disconnect();
        }

        public MediaScannerConnection connection;
        public String filePath;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_format_activity_video);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.powerManager= (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        extras = getIntent().getExtras();
        // The launching intent must carry extras with a "VideoPath" string; if the intent has no
        // extras, getExtras returns null and this line throws.
        videoPath = extras.getString("VideoPath");
        videoView = (VideoView) findViewById(R.id.videoView_convert);

        playButton = (Button) findViewById(R.id.btn_play_convert);
        formatSpinner = findViewById(R.id.spinner_convert);
        formats = new ArrayList<>();
        formats.add("AVI");
        formats.add("FLV");
        formats.add("MP4");
        formats.add("M4V");
        formats.add("MKV");
        formats.add("MOV");
        formats.add("MP3");
        formats.add("AAC");

        FormatSpinnerAdapter formatSpinnerAdapter = new FormatSpinnerAdapter(this,this,R.layout.convert_format_spinner_items, formats);
        formatSpinnerAdapter.setDropDownViewResource(R.layout.convert_format_spinner_items);
        formatSpinner.setAdapter(formatSpinnerAdapter);
        // Index 2 is "MP4" in the list built above, so MP4 is preselected.
        formatSpinner.setSelection(2);

        videoView.requestFocus();
        videoView.setVideoPath(videoPath);
        // Moves the start position to 100 ms into the clip before the listeners are attached.
        videoView.seekTo(100);
        videoView.setOnErrorListener(new FormatErrorListener(this));
        videoView.setOnCompletionListener(new FormatCompletionListener(this));
        videoView.setOnTouchListener(new FormatTouchListener(this));
        videoView.setOnPreparedListener(new FormatPreparedListener(this));
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.slowportionvideo));
        titleView.setTextColor(Color.WHITE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playing = false;
                    playButton.setVisibility(View.VISIBLE);
                }
                // The pause runs first so playback does not continue under the loader during
                // conversion.
                startConversion();
            }
        });
        loaderView = (LottieAnimationView) findViewById(R.id.download_loader_view);
        progressLayout = (LinearLayout)findViewById(R.id.lin_progressview);
        // Starts hidden because startConversion uses its visibility as the "conversion running"
        // check.
        progressLayout.setVisibility(View.GONE);
    }
    public final void startConversion() {
        // One conversion at a time: the loader shows while one runs.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        loaderView.setAnimation(R.raw.loading_video);
        loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.playAnimation();
        // Repeats until the activity finishes or the conversion fails.
        loaderView.setRepeatCount(LottieDrawable.INFINITE);
        sourcePath = videoPath;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy_MMM_dd_HH_mm_ss",
                Locale.ENGLISH
        );
        // The name is "VideoConvert_" followed by year, three-letter English month, day, hour,
        // minute and second, joined by underscores. Locale.ENGLISH keeps the month abbreviation
        // independent of the device language. Two runs in the same second get the same name, and
        // "-y" lets FFmpeg overwrite the earlier file.
        final String outputName = "VideoConvert_".concat(
                simpleDateFormat.format(
                        new Date()
                )
        );
        String fileName = outputName.toString();
        outputBase = new File(AppStorage.outputDir , fileName).getAbsolutePath();

        String selectedFormat = (String) formatSpinner.getSelectedItem();
        // If the selected label matches none of the branches below, the output falls back to .mp4.
        String fileExtension = ".mp4";
        if (selectedFormat != null){

            if (selectedFormat.equalsIgnoreCase("AVI")){
                fileExtension = ".avi";
            }
            else if (selectedFormat.equalsIgnoreCase("FLV")){
                fileExtension = ".flv";
            }
            else if (selectedFormat.equalsIgnoreCase("MP4")){
                fileExtension = ".mp4";
            }
            else if (selectedFormat.equalsIgnoreCase("M4V")){
                fileExtension = ".m4v";
            }
            else if (selectedFormat.equalsIgnoreCase("MKV")){
                fileExtension = ".mkv";
            }
            else if (selectedFormat.equalsIgnoreCase("MOV")){
                fileExtension = ".mov";
            }
            else if (selectedFormat.equalsIgnoreCase("MP3")){
                fileExtension = ".mp3";
            }
            else if (selectedFormat.equalsIgnoreCase("AAC")){
                fileExtension = ".aac";
            }

            Log.e("Format","Final Video===" + outputBase + "" + fileExtension);
            outputPath =  outputBase.concat(fileExtension);

            // Example: choosing "MP3" gives ".mp3", audioOnly true and audioFormat "mp3", which
            // produces "-f mp3 -ab 192000 -vn": no video, 192 kb/s audio. Choosing "AAC" gives
            // ".aac" with format "adts". Any video type, such as "MKV", copies the audio stream
            // and lets FFmpeg pick the video encoder from the output extension.
            final boolean audioOnly = fileExtension.equals(".mp3") || fileExtension.equals(".aac");
            // The muxer of the audio file: an .aac file is raw AAC in ADTS frames.
            final String audioFormat = fileExtension.equals(".mp3") ? "mp3" : "adts";
            // This string is only logged further down; the array built below is what FFmpeg
            // actually receives.
            final String command = audioOnly
                    ? "ffmpeg -y -i " + this.sourcePath + " -f " + audioFormat + " -ab 192000 -vn " + this.outputPath
                    : "ffmpeg -y -i " + this.sourcePath + " -c:a copy " + this.outputPath;
            System.gc();


            // Paths are passed as single arguments so spaces in them stay intact.
            final String[] strings = audioOnly
                    ? new String[]{"ffmpeg", "-y", "-i", String.valueOf(this.sourcePath), "-f", audioFormat, "-ab", "192000", "-vn", this.outputPath}
                    : new String[]{"ffmpeg", "-y", "-i", String.valueOf(this.sourcePath), "-c:a", "copy", this.outputPath};
            // runCommandRxJava runs FFmpeg off the calling thread, and the subscriber is notified
            // when it finishes or fails. onCancel and onProgress are left empty, so the loader
            // gives no percentage.
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(
                            strings
                    ).subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            // On success, temporary files are cleared and the saved list refreshed
                            // before the result is scanned and shown.
                            AppStorage.clearTempFiles(ConvertVideoFormatActivity.this);
                            AppStorage.refreshSaved(ConvertVideoFormatActivity.this);
                            new MediaScanClient(getApplicationContext(), new File(outputPath));
                            // The scan request is also sent as a broadcast for the same file,
                            // alongside the MediaScanClient connection.
                            Intent fileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            fileIntent.setData(Uri.fromFile(new File(outputPath)));
                            sendBroadcast(fileIntent);
                            Intent intent = new Intent(ConvertVideoFormatActivity.this, VideoPlayActivity.class);
                            // VideoPlayActivity receives the output path in EXTRA_TEXT.
                            intent.putExtra(Intent.EXTRA_TEXT, outputPath);
                            // NEW_TASK together with CLEAR_TOP starts the player from this
                            // callback and clears any activities above an existing instance of it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityLauncher.launch(loaderView,intent);
                            // Finishing here means back from the player does not return to this
                            // conversion screen.
                            ConvertVideoFormatActivity.this.finish();
                            AppBootstrap.onTaskFinished();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                        }

                        @Override
                        public void onError(String message) {
                            // The menu's next action comes back for another try.
                            progressLayout.setVisibility(View.GONE);
                            // Makes the activity rebuild the options menu through
                            // onCreateOptionsMenu, which re-inflates the next item removed in
                            // onOptionsItemSelected.
                            invalidateOptionsMenu();
                            Toast.makeText(ConvertVideoFormatActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
                        }
                    });



            // The log shows the space-joined form of the arguments; a path containing spaces
            // appears split here but is passed intact in the array.
            Log.e("Command","Final Command===" + command);

            System.gc();


        }else {
            // A null selection means the spinner has no item selected, so FFmpeg is not started.
            Toast.makeText(getApplicationContext(),"please select Speed",Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_convert, menu);
        // The menu is stored so onOptionsItemSelected can remove the next item while a conversion
        // runs.
        this.menu=menu;
        return true;
    }
    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag that onCreate added to the window.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_next) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playing = false;
                playButton.setVisibility(View.VISIBLE);
            }
            // Removing the item stops the menu from starting a second conversion; startConversion
            // also refuses one while the loader shows.
            menu.removeItem(R.id.action_next);
            startConversion();
            // Both branches defer to the superclass, so the menu event is not marked as consumed
            // here.
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // Released here to pair with the acquire in onResume, which runs each time the screen
        // returns to the foreground.
        wakeLock.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        wakeLock.acquire();
        // The shared PlaybackFlags.handlerPosted flag is reset to false on every resume.
        PlaybackFlags.handlerPosted = false;
        super.onResume();
    }
}

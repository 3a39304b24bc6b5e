/*
 * Lets the user mark a slice of a video on a seek bar, pick a speed from 2X to 10X and export a
 * copy in which only that slice plays faster. The slice, held in milliseconds in sliceRange, and
 * the spinner's label are turned into one FFmpeg command, with or without audio. The output goes
 * to an mp4 under AppStorage.outputDir, is registered with the media scanner and opened in
 * VideoPlayActivity. ProgressHandler polls playback every 50 ms to move the seek bar's marker and
 * stops playback at the right handle. A screen-dim wake lock is held between onResume and onPause.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import compat.base.app.BaseActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import ffmpeg.ExportCallback;
import ffmpeg.FFmpegExecutor;
import app.rate.AppBootstrap;
import app.player.ConvertFastCompletionListener;
import app.player.ConvertFastErrorListener;
import app.player.ConvertFastPlaybackRunnable;
import app.player.ConvertFastPreparedListener;
import app.player.ConvertFastSpinnerAdapter;
import app.player.ConvertFastTouchListener;
import app.player.PlaybackFlags;
import app.player.TrimRange;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

@SuppressLint("NewApi")
public class ConvertFastVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Timestamped output file set by startConversion, read again by the success callback after the
     * export ends.
     */
    public String outputPath;
    public String startTimeText;

    public VideoView videoView;
    public LinearLayout progressLayout,seekBarLayout;
    public VideoSliceSeekBar sliceSeekBar;
    /**
     * Slice bounds in milliseconds, which startConversion turns into whole seconds.
     */
    public TrimRange sliceRange = new TrimRange();
    public TextView leftPointer, rightPointer;
    public CheckBox audioCheckBox;
    public Spinner speedSpinner;
    public LottieAnimationView loaderView;

    public Button btnEdit;

    public String sourcePath;
    public String videoPath;
    public String videoName;
    public String endTimeText;
    public Bundle extras;
    public ImageButton ivBtnBack;
    public TextView txtTitle;
    public ImageButton ivBtnNext;


    public Menu optionsMenu;

    /**
     * Spinner labels. startConversion matches the selected label by its text in two if-chains, so
     * a changed or added label needs the same change in both chains.
     */
    public ArrayList<String> speedList;

    public Button playButton;

    /**
     * Whether the preview is playing. Every pause path in this class sets it back to false and
     * shows playButton again.
     */
    public Boolean playing = false;

    /**
     * Created with the activity. Being an inner class, it reaches videoView, sliceSeekBar and
     * playButton directly.
     */
    public ProgressHandler progressHandler = new ProgressHandler();

    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    public ConvertFastVideoActivity() {
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slow_activity_convertvideo);
        // onDestroy clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim-screen wake lock is acquired in onResume and released in
        // onPause.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // The intent must carry extras, because extras is used here without a null check.
        this.extras = getIntent().getExtras();
        videoName = extras.getString("VideoName");
        videoPath = extras.getString("VideoPath");
        this.btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);
        this.videoView = findViewById(R.id.videoView);
        this.playButton = findViewById(R.id.btn_play);
        this.leftPointer = findViewById(R.id.left_pointer);
        this.rightPointer = findViewById(R.id.right_pointer);
        this.sliceSeekBar = findViewById(R.id.seek_bar);
        this.audioCheckBox = findViewById(R.id.cb_audio);
        this.speedSpinner = findViewById(R.id.spinner);

        this.speedList = new ArrayList<>();
        this.speedList.add("2X");
        this.speedList.add("3X");
        this.speedList.add("4X");
        this.speedList.add("5X");
        this.speedList.add("6X");
        this.speedList.add("7X");
        this.speedList.add("8X");
        this.speedList.add("9X");
        this.speedList.add("10X");
        ArrayAdapter<String> dataAdapter = new ConvertFastSpinnerAdapter(this, this, R.layout.slow_spinneritem, speedList);
        dataAdapter.setDropDownViewResource(R.layout.slow_spinneritem);
        speedSpinner.setAdapter(dataAdapter);
        // Index 2 of speedList is "4X", so the spinner always opens on 4X.
        speedSpinner.setSelection(2);
        videoView.setVideoPath(videoPath);
        videoView.seekTo(100);
        // Each helper listener gets the activity itself and works through its public fields.
        videoView.setOnErrorListener(new ConvertFastErrorListener(this));
        videoView.setOnCompletionListener(new ConvertFastCompletionListener(this));
        videoView.setOnTouchListener(new ConvertFastTouchListener(this));
        videoView.setOnPreparedListener(new ConvertFastPreparedListener(this));
        formatTime(videoView.getDuration(), true);

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);

        txtTitle = (TextView) findViewById(R.id.toolbar_title);
        txtTitle.setText(getResources().getString(R.string.slowportionvideo));
        txtTitle.setTextColor(Color.WHITE);

        ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Pauses the preview before exporting, as the menu action does. startConversion's
        // visibility check stops a second export while one runs.
        ivBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playing = false;
                    playButton.setVisibility(View.VISIBLE);
                }
                startConversion();

            }
        });
        loaderView = findViewById(R.id.download_loader_view);
        progressLayout = findViewById(R.id.lin_progressview);
        seekBarLayout  = findViewById(R.id.liniarseekbar);
        // Starts hidden, because startConversion treats a visible progress layout as "export
        // running".
        progressLayout.setVisibility(View.GONE);

    }

    /**
     * Builds and runs one FFmpeg command in which only the slice between the seek bar handles is
     * sped up. The pieces are trimmed, their timestamps reset with PTS-STARTPTS so each starts at
     * zero, and they are concatenated back in their original order. Nothing runs when the spinner
     * has no selection, or while the loader shows that a conversion runs.
     */
    public final void startConversion() {
        // Busy guard. The failure callback hides the layout again, which allows another try.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.GONE);
        loaderView.setAnimation(R.raw.loading_video);
        loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loaderView.setVisibility(View.VISIBLE);
        loaderView.playAnimation();
        loaderView.setRepeatCount(LottieDrawable.INFINITE);
        this.sourcePath = this.videoPath;
        // The name has a resolution of one second, so two exports started in the same second get
        // the same path. The -y flag then makes FFmpeg overwrite the first file.
        outputPath = new File(AppStorage.outputDir, new StringBuilder("FastMotion_").append(new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date())).append(".mp4").toString()).getAbsolutePath();

        // setpts factor for the selected speed
        float calValue = 0.0f;
        // getSelectedItem returns null only when the spinner has no selection. The else branch at
        // the end handles that case.
        String selectedItem = (String) speedSpinner.getSelectedItem();
        if (selectedItem != null) {

            // calValue is 1/N, and setpts multiplies timestamps by it. At 4X, an 8 s slice gets
            // timestamps times 0.25 and lasts 2 s. A label that matches no branch leaves calValue
            // at 0.0.
            if (selectedItem.equalsIgnoreCase("2X")) {
                calValue = 0.5f;
            } else if (selectedItem.equalsIgnoreCase("3X")) {
                calValue = 1.0f / 3.0f;
            } else if (selectedItem.equalsIgnoreCase("4X")) {
                calValue = 0.25f;
            } else if (selectedItem.equalsIgnoreCase("5X")) {
                calValue = 0.2f;
            } else if (selectedItem.equalsIgnoreCase("6X")) {
                calValue = 1.f / 6.f;
            } else if (selectedItem.equalsIgnoreCase("7X")) {
                calValue = 1.f / 7.f;
            } else if (selectedItem.equalsIgnoreCase("8X")) {
                calValue = 0.125f;
            } else if (selectedItem.equalsIgnoreCase("9X")) {
                calValue = 1.f / 9.f;
            } else if (selectedItem.equalsIgnoreCase("10X")) {
                calValue = 0.1f;
            }

            // Integer division truncates. A handle at 12,500 ms gives "12", so slice bounds are
            // always whole seconds.
            String startSec = ("" + (this.sliceRange.start / 1000));
            String endSec = ("" + (this.sliceRange.end / 1000));
            // Duration in whole seconds. The branches below compare it as a string with endSec to
            // tell whether the slice reaches the end.
            String totalTime = ("" + (this.videoView.getDuration() / 1000));

            String audioselection = "";

            if (audioCheckBox.isChecked()) {

                // One atempo filter takes 0.5 to 2.0 on any ffmpeg, and chained filters multiply,
                // so NX is made of factors of 2.0 and one remainder: 10X is 2.0 * 2.0 * 2.0 * 1.25.
                if (selectedItem.equalsIgnoreCase("2X")) {
                    audioselection = "atempo=2.0";
                } else if (selectedItem.equalsIgnoreCase("3X")) {
                    audioselection = "atempo=2.0,atempo=1.5";
                } else if (selectedItem.equalsIgnoreCase("4X")) {
                    audioselection = "atempo=2.0,atempo=2.0";
                } else if (selectedItem.equalsIgnoreCase("5X")) {
                    audioselection = "atempo=2.0,atempo=2.0,atempo=1.25";
                } else if (selectedItem.equalsIgnoreCase("6X")) {
                    audioselection = "atempo=2.0,atempo=2.0,atempo=1.5";
                } else if (selectedItem.equalsIgnoreCase("7X")) {
                    audioselection = "atempo=2.0,atempo=2.0,atempo=1.75";
                } else if (selectedItem.equalsIgnoreCase("8X")) {
                    audioselection = "atempo=2.0,atempo=2.0,atempo=2.0";
                } else if (selectedItem.equalsIgnoreCase("9X")) {
                    audioselection = "atempo=2.0,atempo=2.0,atempo=2.0,atempo=1.125";
                } else if (selectedItem.equalsIgnoreCase("10X")) {
                    audioselection = "atempo=2.0,atempo=2.0,atempo=2.0,atempo=1.25";
                }

            }else {
                audioselection = "";
            }

            // The source path is quoted, so a path with spaces stays one argument.
            String command = "";
            // There are four layouts: the whole video, a slice from 0, a slice up to the end, and
            // a slice in the middle. The tests compare whole-second strings, so an end handle at
            // 59.8 s of a 59.9 s video gives "59" for both values and counts as the whole video.
            if (audioCheckBox.isChecked()) {

                if (startSec.equals("0") && endSec.equals(totalTime)) {
                    // Whole-video case. No trimming is needed, so plain -filter:v and -filter:a
                    // speed up every frame and sample, bounded by -t totalTime.
                    command = new StringBuilder("-y -ss ").append(startSec).append(" -i \"").append(this.sourcePath).append("\" -filter:v setpts=" + calValue + "*PTS -filter:a " + audioselection + " -r 15 -b:v 2500k -strict experimental -t ").append(totalTime).append(" ").toString();

                } else
                if (startSec.equals("0")) {
                    // Slice from 0 to endSec. v1 covers 0 to endSec and is sped up, v2 covers the
                    // rest at normal speed, and concat joins the fast part first. Audio repeats
                    // the same split with atrim and asetpts, and atempo is applied to a1.
                    command = new StringBuilder("-y -i \"").append(this.sourcePath).append("\" -filter_complex [0:v]trim=0:").append(endSec).append(",setpts=PTS-STARTPTS[v1];[0:v]trim=start=").append(endSec).append(",setpts=PTS-STARTPTS[v2];[v1]setpts=PTS*" + calValue + "[slowv];[slowv][v2]concat=n=2:v=1[out1];[0:a]atrim=0:").append(endSec).append(",asetpts=PTS-STARTPTS[a1];[0:a]atrim=start=").append(endSec).append(",asetpts=PTS-STARTPTS[a2];[a1]" + audioselection + "[slowa];[slowa][a2]concat=v=0:a=1[out2] -map [out1] -map [out2] -r 15 -b:v 2500k -strict experimental ").toString();

                } else if (endSec.equals(totalTime)) {
                    // Slice from startSec to the end. v1 keeps 0 to startSec at normal speed, v2
                    // from startSec on is sped up, and the two are joined in that order. Audio
                    // mirrors this, with atempo on a2.
                    command = new StringBuilder("-y -i \"").append(this.sourcePath).append("\" -filter_complex [0:v]trim=0:").append(startSec).append(",setpts=PTS-STARTPTS[v1];[0:v]trim=start=").append(startSec).append(",setpts=PTS-STARTPTS[v2];[v2]setpts=PTS*" + calValue + "[slowv];[v1][slowv]concat=n=2:v=1[out1];[0:a]atrim=0:").append(startSec).append(",asetpts=PTS-STARTPTS[a1];[0:a]atrim=start=").append(startSec).append(",asetpts=PTS-STARTPTS[a2];[a2]" + audioselection + "[slowa];[a1][slowa]concat=v=0:a=1[out2] -map [out1] -map [out2] -r 15 -b:v 2500k -strict experimental ").toString();

                } else {
                    // Middle slice, three parts. With start 10 and end 20 at 4X, the output runs
                    // 10 s normally, then 10 s squeezed into 2.5 s, then the rest. Audio is joined
                    // in two steps: a1 plus the fast a2 into a4, then a4 plus a3.
                    command = new StringBuilder("-y -i \"").append(this.sourcePath).append("\" -filter_complex [0:v]trim=0:").append(startSec).append(",setpts=PTS-STARTPTS[v1];[0:v]trim=").append(startSec).append(":").append(endSec).append(",setpts=PTS-STARTPTS[v2];[0:v]trim=start=").append(endSec).append(",setpts=PTS-STARTPTS[v3];[v2]setpts=PTS*" + calValue + "[slowv];[v1][slowv][v3]concat=n=3:v=1[out1];[0:a]atrim=0:").append(startSec).append(",asetpts=PTS-STARTPTS[a1];[0:a]atrim=").append(startSec).append(":").append(endSec).append(",asetpts=PTS-STARTPTS[a2];[0:a]atrim=start=").append(endSec).append(",asetpts=PTS-STARTPTS[a3];[a2]" + audioselection + "[slowa];[a1][slowa]concat=v=0:a=1[a4];[a4][a3]concat=v=0:a=1[out2] -map [out1] -map [out2] -r 15 -b:v 2500k -strict experimental ").toString();
                }
            } else {

                if (startSec.equals("0") && endSec.equals(totalTime)) {
                    // Without audio, every layout drops sound with -an and sets the mpeg4 video
                    // encoder explicitly. The audio branches leave the encoder choice to FFmpeg.
                    command = new StringBuilder("-y -ss ").append(startSec).append(" -i \"").append(this.sourcePath).append("\" -filter:v setpts=" + calValue + "*PTS -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental -t ").append(totalTime).append(" ").toString();

                } else
                if (startSec.equals("0")) {
                    // Same two-part split as the audio "from 0" case, with a single [out] label
                    // for video only.
                    command = new StringBuilder("-y -i \"").append(this.sourcePath).append("\" -filter_complex [0:v]trim=0:").append(endSec).append(",setpts=PTS-STARTPTS[v1];[0:v]trim=start=").append(endSec).append(",setpts=PTS-STARTPTS[v2];[v1]setpts=PTS*" + calValue + "[slowv];[slowv][v2]concat=n=2:v=1[out] -map [out] -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental ").toString();

                } else if (endSec.equals(totalTime)) {
                    // Same two-part split as the audio "to the end" case, video only.
                    command = new StringBuilder("-y -i \"").append(this.sourcePath).append("\" -filter_complex [0:v]trim=0:").append(startSec).append(",setpts=PTS-STARTPTS[v1];[0:v]trim=start=").append(startSec).append(",setpts=PTS-STARTPTS[v2];[v2]setpts=PTS*" + calValue + "[slowv];[v1][slowv]concat=n=2:v=1[out] -map [out] -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental ").toString();

                } else {
                    // Same three-part split as the audio middle case, video only, joined in one
                    // three-input concat.
                    command = new StringBuilder("-y -i \"").append(this.sourcePath).append("\" -filter_complex [0:v]trim=0:").append(startSec).append(",setpts=PTS-STARTPTS[v1];[0:v]trim=").append(startSec).append(":").append(endSec).append(",setpts=PTS-STARTPTS[v2];[0:v]trim=start=").append(endSec).append(",setpts=PTS-STARTPTS[v3];[v2]setpts=PTS*" + calValue + "[slowv];[v1][slowv][v3]concat=n=3:v=1[out] -map [out] -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental ").toString();
                }

            }

            // Asks for a garbage collection just before the encoder starts.
            System.gc();
            // Each command ends with a space, so the appended outputPath becomes the last
            // argument. Unlike the source path, it is not quoted.
            FFmpegExecutor.execute(command + outputPath, 0L, new ExportCallback() {
                @Override
                public void onSuccess() {
                    // Cleans temporary files and refreshes the saved list before the new file is
                    // announced and opened.
                    AppStorage.clearTempFiles(ConvertFastVideoActivity.this);
                    AppStorage.refreshSaved(ConvertFastVideoActivity.this);

                    // The helper is not kept. It connects in its constructor and disconnects
                    // itself once the scan completes. The broadcast below announces the same file
                    // a second time.
                    new MediaScanHelper(ConvertFastVideoActivity.this.getApplicationContext(), new File(ConvertFastVideoActivity.this.outputPath));
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(Uri.fromFile(new File(ConvertFastVideoActivity.this.outputPath)));
                    ConvertFastVideoActivity.this.sendBroadcast(mediaScanIntent);
                    Intent intent = new Intent(ConvertFastVideoActivity.this, VideoPlayActivity.class);
                    intent.putExtra("android.intent.extra.TEXT", ConvertFastVideoActivity.this.outputPath);
                    // NEW_TASK plus CLEAR_TOP starts the player in a task and clears activities
                    // above an existing player instance in it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityLauncher.launch(ConvertFastVideoActivity.this.loaderView, intent);
                    // Closes the editor after launching the player, so Back does not return to a
                    // finished export.
                    ConvertFastVideoActivity.this.finish();
                    AppBootstrap.onTaskFinished();
                }

                // Progress is ignored. The loader loops with an infinite repeat count until
                // success or failure.
                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onFailure() {
                    // Back to the slice bar, with the menu's next action again, for another try.
                    progressLayout.setVisibility(View.GONE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                    Toast.makeText(ConvertFastVideoActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            // Reached only when the spinner has no selected item.
            Toast.makeText(getApplicationContext(), "please select Speed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playing = false;
            this.playButton.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
        this.finish();
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public View onCreateView(View parent, String name,
                             Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onPause() {
        // Releases the lock acquired in onResume. The two calls must stay paired, because a wake
        // lock is reference-counted by default.
        this.wakeLock.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.wakeLock.acquire();
        // Resets the shared handlerPosted flag each time the activity returns to the foreground.
        PlaybackFlags.handlerPosted = false;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Only btn_edit is registered with this listener. It pauses the preview and opens
     * CutVideoActivity with the same two extras this activity received. This activity stays open
     * underneath.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                    this.playing = false;
                    this.playButton.setVisibility(View.VISIBLE);
                }
                Intent iVdCut = new Intent(this, CutVideoActivity.class);
                iVdCut.putExtra("VideoPath", videoPath);
                iVdCut.putExtra("VideoName", videoName);
                startActivity(iVdCut);
                return;
            default:
                return;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_convert, menu);
        // The menu is kept so onOptionsItemSelected can remove action_next. invalidateOptionsMenu
        // in the failure callback makes onCreateOptionsMenu inflate it again.
        this.optionsMenu = menu;
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.playing = false;
                this.playButton.setVisibility(View.VISIBLE);
            }
            // Removing the item stops the menu from starting a second conversion; startConversion
            // also refuses one while the loader shows.
            optionsMenu.removeItem(R.id.action_next);
            startConversion();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans one file through a MediaScannerConnection. The file path is fixed at construction, the
     * scan starts once the connection is up, and the connection is closed when the scan completes.
     * A null MIME type lets the scanner infer the type from the file extension.
     */
    public static final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanHelper(Context context,
                File path) {
            this.filePath = path.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        public void onMediaScannerConnected() {
            scanner.scanFile(this.filePath, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * Formats milliseconds as h:m:ss. Seconds always have two digits, and padWithZeros pads hours
     * and minutes to two. For 125,000 ms, padding gives "00:02:05" and no padding gives "0:2:05".
     */
    public static String formatTime(int millis, boolean padWithZeros) {
        int hours = millis / 3600000;
        int minutes = millis / 60000;
        StringBuilder append = new StringBuilder().append(!padWithZeros || hours >= 10 ? "" : "0").append(hours).append(":").append(!padWithZeros || minutes % 60 >= 10 ? "" : "0").append(minutes % 60).append(":");
        // minutes is the total minute count, shown modulo 60, and seconds come from what is left
        // after whole minutes. For 3,725,000 ms: hours 1, minutes 62 (shown as 2), seconds
        // (3,725,000 − 3,720,000) / 1000 = 5, giving "01:02:05".
        int seconds = (millis - ((minutes * 60) * 1000)) / 1000;
        StringBuilder time = new StringBuilder();
        time.append(append);
        if (seconds < 10) {
            time.append("0");
        }
        time.append(seconds);
        return time.toString();
    }

    /**
     * Each message moves the seek bar's playback marker to the current position. While the preview
     * plays inside the slice, it reposts updateTask after 50 ms. Once playback stops or passes the
     * right handle, it pauses playback and unlocks the slice handles.
     */
    public class ProgressHandler extends Handler {
        public boolean scheduled;
        public Runnable updateTask;

        /**
         * Private, so only the outer activity creates an instance, through the progressHandler
         * field. updateTask is built with both the handler and the activity.
         */
        private ProgressHandler() {
            this.scheduled = false;
            this.updateTask = new ConvertFastPlaybackRunnable(this, ConvertFastVideoActivity.this);
        }

        public void handleMessage(Message msg) {
            // Cleared on every message, so the next post is counted as a new schedule.
            this.scheduled = false;
            sliceSeekBar.updatePlaybackProgress(videoView.getCurrentPosition());
            // With the right handle at 20,000 ms, a position of 19,970 posts another update. At
            // 20,020 the loop ends and playback pauses about one 50 ms tick past the handle.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar.getRightProgress()) {
                postDelayed(this.updateTask, 50);
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                // Keeps playing in step with the pause, as the other pause paths do.
                playing = Boolean.valueOf(false);
                playButton.setVisibility(View.VISIBLE);
            }
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.resetPlaybackProgress();
        }
    }
}

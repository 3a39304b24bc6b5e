/*
 * Lets the user preview a video, pick a part of it and a slow-down factor from 2X to 10X, and
 * export a copy in which that part plays slower, by running an FFmpeg command through RxFFmpeg.
 * onCreate reads the video path and name from the intent extras, hands the preview VideoView to
 * separate listener classes and fills the speed spinner. The toolbar's next button or the menu's
 * next action calls startConversion. startConversion turns the trim range, the speed and the audio
 * checkbox into one command string, and buildArguments splits that string into an argument array
 * ending with the output path. The subscriber then either passes the new file to the media scanner
 * and opens it in VideoPlayActivity, or brings back the slice bar; meanwhile PlaybackHandler moves
 * the seek bar's marker and stops the preview at the right slice handle.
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

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.rate.AppBootstrap;
import app.player.PlaybackFlags;
import app.player.ConvertSlowSpinnerAdapter;
import app.player.ConvertSlowErrorListener;
import app.player.SlowVideoCompletionListener;
import app.player.SlowVideoTouchListener;
import app.player.SlowVideoPreparedListener;
import app.player.SlowVideoHandlerRunnable;
import app.player.TrimRange;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;

/**
 * Holds all preview, selection and export state in public fields; onCreate passes this activity to
 * each listener and runnable class it creates.
 */
@SuppressLint({"NewApi"})
public class ConvertSlowVideoActivity extends AppCompatActivity implements View.OnClickListener {

    // Play overlay; each pause path in this class shows it again and sets playing to false.
    public Button playButton;

    public VideoView videoView;
    public ImageButton backButton, next;
    public TextView leftPointer;
    public TextView rightPointer;
    // Slice bar; its right progress is the point where PlaybackHandler stops the preview, and
    // handleMessage unblocks it and clears its marker once the preview is no longer playing.
    public VideoSliceSeekBar seekBar;
    public TextView toolbarTitle;
    public Button editButton;
    public String videoName;
    public String startTimeText;
    public String endTimeText;
    public Bundle extras;
    // Set when an export starts: inputPath is copied from videoPath and outputPath names a new
    // timestamped file; buildArguments and the finish callback read both back.
    public String inputPath;
    public String outputPath;
    public CheckBox audioCheckBox;
    public Spinner speedSpinner;
    // Spinner labels; startConversion maps each label to its factor by matching the text, so a
    // label without a matching branch there gets speed 1.0 and no audio filter.
    public ArrayList<String> speedOptions = new ArrayList<>();
    public LinearLayout progressLayout;
    public LinearLayout seekBarLayout;
    // Chosen slice; startConversion treats start and end as milliseconds and divides them by 1000
    // to get the FFmpeg trim points.
    public TrimRange range = new TrimRange();
    public PowerManager powerManager;
    // Dim-screen wake lock taken in onResume and released in onPause, so each acquire has exactly
    // one matching release.
    public PowerManager.WakeLock wakeLock;
    // Kept from onCreateOptionsMenu so the next action can be removed once an export starts.
    public Menu optionsMenu;
    public PlaybackHandler playbackHandler;
    public Boolean playing = false;
    public LottieAnimationView loaderView;
    public String videoPath;

    public ConvertSlowVideoActivity() {
        new Handler();
        playbackHandler = new PlaybackHandler(this, null);
    }

    // Moves the preview marker: each message updates the seek bar from the current position, then
    // either reposts updateRunnable after 50 ms or ends slice playback. The constructor ignores
    // its arguments.
    public class PlaybackHandler extends Handler {
        public Runnable updateRunnable = new SlowVideoHandlerRunnable(this, ConvertSlowVideoActivity.this);
        public boolean scheduled = false;

        public PlaybackHandler(ConvertSlowVideoActivity slowVideoActivity, PlaybackHandler playbackHandler) {
        }

        public void handleMessage(Message msg) {
            scheduled = false;
            seekBar.updatePlaybackProgress(videoView.getCurrentPosition());
            // Polls every 50 ms while playing and short of the right handle; with right progress
            // 8,000 ms, a position of 7,960 ms reposts, while 8,010 ms takes the pause branch.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                postDelayed(updateRunnable, 50);
            } else if (videoView.isPlaying()) {
                videoView.pause();
                ConvertSlowVideoActivity.this.playing = Boolean.FALSE;
                playButton.setVisibility(View.VISIBLE);
                seekBar.setSliceBlocked(false);
                seekBar.resetPlaybackProgress();
            } else {
                // The preview has already stopped some other way, so only the bar is unblocked and
                // its marker cleared.
                seekBar.setSliceBlocked(false);
                seekBar.resetPlaybackProgress();
            }
        }
    }


    @SuppressLint({"InvalidWakeLockTag"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slow_activity_convertvideo);
        // Keeps the display on for this screen; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        extras = getIntent().getExtras();
        // getExtras() is used without a null check, so this screen must be started with the
        // VideoName and VideoPath extras.
        this.videoName = extras.getString("VideoName");
        this.videoPath = extras.getString("VideoPath");
        this.editButton = (Button) findViewById(R.id.btn_edit);
        this.editButton.setOnClickListener(this);
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.playButton = (Button) findViewById(R.id.btn_play);
        this.leftPointer = (TextView) findViewById(R.id.left_pointer);
        this.rightPointer = (TextView) findViewById(R.id.right_pointer);
        this.seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        this.audioCheckBox = (CheckBox) findViewById(R.id.cb_audio);
        this.speedSpinner = (Spinner) findViewById(R.id.spinner);
        this.speedOptions.add("2X");
        this.speedOptions.add("3X");
        this.speedOptions.add("4X");
        this.speedOptions.add("5X");
        this.speedOptions.add("6X");
        this.speedOptions.add("7X");
        this.speedOptions.add("8X");
        this.speedOptions.add("9X");
        this.speedOptions.add("10X");
        ArrayAdapter<String> adapter = new ConvertSlowSpinnerAdapter(this, this, R.layout.slow_spinneritem, this.speedOptions);
        adapter.setDropDownViewResource(R.layout.slow_spinneritem);
        this.speedSpinner.setAdapter(adapter);
        // Index 2 in the list above is 4X, which is the default factor.
        this.speedSpinner.setSelection(2);
        this.videoView.setVideoPath(this.videoPath);
        this.videoView.seekTo(100);
        // Error, completion, touch and prepared events of the preview go to separate listener
        // classes, each given this activity.
        this.videoView.setOnErrorListener(new ConvertSlowErrorListener(this));
        this.videoView.setOnCompletionListener(new SlowVideoCompletionListener(this));
        this.videoView.setOnTouchListener(new SlowVideoTouchListener(this));
        this.videoView.setOnPreparedListener(new SlowVideoPreparedListener(this));
        formatTime(this.videoView.getDuration(), true);
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.next = (ImageButton) findViewById(R.id.ivBtnNext);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText(getResources().getString(R.string.slowportionvideo));
        this.toolbarTitle.setTextColor(Color.WHITE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConvertSlowVideoActivity.this.onBackPressed();
            }
        });

        this.next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The preview is paused before the export starts, and the play overlay comes back.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ConvertSlowVideoActivity.this.playing = Boolean.FALSE;
                    playButton.setVisibility(View.VISIBLE);
                }
                startConversion();

            }
        });

        this.loaderView = (LottieAnimationView) findViewById(R.id.download_loader_view);
        this.progressLayout = (LinearLayout) findViewById(R.id.lin_progressview);
        this.seekBarLayout = (LinearLayout) findViewById(R.id.liniarseekbar);
        this.progressLayout.setVisibility(View.GONE);
    }

    public final void startConversion() {
        // One conversion at a time: the loader shows while one runs.
        if (this.progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        this.progressLayout.setVisibility(View.VISIBLE);
        this.seekBarLayout.setVisibility(View.GONE);
        this.loaderView.setAnimation(R.raw.loading_video);
        this.loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.loaderView.setVisibility(View.VISIBLE);
        this.loaderView.playAnimation();
        // An infinite repeat count loops the loader until the screen finishes or the export fails.
        this.loaderView.setRepeatCount(LottieDrawable.INFINITE);
        this.inputPath = this.videoPath;
        // The name carries a timestamp to the second, and each command starts with -y, so FFmpeg
        // overwrites any file that already has the same name.
        this.outputPath = new File(AppStorage.outputDir, "SlowMotion_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
        String sSpeed = (String) this.speedSpinner.getSelectedItem();
        if (sSpeed != null) {
            // Stays 1.0 only when the label matches none of the branches; otherwise 2X gives 2.0,
            // and so on up to 10X giving 10.0.
            float speed = 1.0f;
            if (sSpeed.equalsIgnoreCase("2X")) {
                speed = 2.0f;
            } else if (sSpeed.equalsIgnoreCase("3X")) {
                speed = 3.0f;
            } else if (sSpeed.equalsIgnoreCase("4X")) {
                speed = 4.0f;
            } else if (sSpeed.equalsIgnoreCase("5X")) {
                speed = 5.0f;
            } else if (sSpeed.equalsIgnoreCase("6X")) {
                speed = 6.0f;
            } else if (sSpeed.equalsIgnoreCase("7X")) {
                speed = 7.0f;
            } else if (sSpeed.equalsIgnoreCase("8X")) {
                speed = 8.0f;
            } else if (sSpeed.equalsIgnoreCase("9X")) {
                speed = 9.0f;
            } else if (sSpeed.equalsIgnoreCase("10X")) {
                speed = 10.0f;
            }
            // Trim points are passed to FFmpeg as text in seconds. The case choice below compares
            // these strings with "0" and with the duration text, so a case matches only when the
            // texts are identical.
            String startSec = this.range.start / 1000 + "";
            String endSec = this.range.end / 1000 + "";
            // getDuration() returns an int, so the division truncates: a 5,300 ms clip gives "5".
            String duration = this.videoView.getDuration() / 1000 + "";
            String audioCommand = "";
            if (this.audioCheckBox.isChecked()) {
                // One atempo filter takes 0.5 to 2.0 on any ffmpeg, and chained filters multiply,
                // so 1/N is made of factors of 0.5 and one remainder: 10X is 0.5 * 0.5 * 0.5 * 0.8.
                if (sSpeed.equalsIgnoreCase("2X")) {
                    audioCommand = "atempo=0.5";
                } else if (sSpeed.equalsIgnoreCase("3X")) {
                    audioCommand = "atempo=0.5,atempo=0.6666667";
                } else if (sSpeed.equalsIgnoreCase("4X")) {
                    audioCommand = "atempo=0.5,atempo=0.5";
                } else if (sSpeed.equalsIgnoreCase("5X")) {
                    audioCommand = "atempo=0.5,atempo=0.5,atempo=0.8";
                } else if (sSpeed.equalsIgnoreCase("6X")) {
                    audioCommand = "atempo=0.5,atempo=0.5,atempo=0.6666667";
                } else if (sSpeed.equalsIgnoreCase("7X")) {
                    // 7X chains 0.5 * 0.5 * 0.5714286, which comes to about 0.1429, or 1/7.
                    audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5714286";
                } else if (sSpeed.equalsIgnoreCase("8X")) {
                    audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5";
                } else if (sSpeed.equalsIgnoreCase("9X")) {
                    audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5,atempo=0.8888889";
                } else if (sSpeed.equalsIgnoreCase("10X")) {
                    audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5,atempo=0.8";
                }
            }
            // Build the FFmpeg command; only the selected range is slowed down
            String command = "";
            if (this.audioCheckBox.isChecked()) {
                // The case depends on where the slice lies: the whole clip, from the start, up to
                // the end, or in the middle. Each case cuts the stream at the slice points, slows
                // only the slice and joins the pieces again.
                if (startSec.equals("0") && endSec.equals(duration)) {
                    // The whole clip is slowed. setpts=speed*PTS stretches timestamps, so 4X makes
                    // the clip four times as long, and -t is the stretched length.
                    command = "-y -ss " + startSec + " -i " + this.inputPath + " -filter:v setpts=" + speed + "*PTS -filter:a " + audioCommand + " -r 15 -b:v 2500k -strict experimental -t " + this.videoView.getDuration() * speed / 1000 + " ";
                } else if (startSec.equals("0")) {
                    // The head up to the end point is slowed and followed by the unchanged tail.
                    // setpts=PTS-STARTPTS restarts each piece at zero so concat can put them back
                    // to back, and the audio is cut the same way with atrim and asetpts.
                    command = "-y -i " + this.inputPath + " -filter_complex [0:v]trim=0:" + endSec + ",setpts=PTS-STARTPTS[v1];[0:v]trim=start=" + endSec + ",setpts=PTS-STARTPTS[v2];[v1]setpts=PTS*" + speed + "[slowv];[slowv][v2]concat=n=2:v=1[out1];[0:a]atrim=0:" + endSec + ",asetpts=PTS-STARTPTS[a1];[0:a]atrim=start=" + endSec + ",asetpts=PTS-STARTPTS[a2];[a1]" + audioCommand + "[slowa];[slowa][a2]concat=v=0:a=1[out2] -map [out1] -map [out2] -r 15 -b:v 2500k -strict experimental ";
                } else if (endSec.equals(duration)) {
                    // The reverse of the case above: the unchanged head up to the start point,
                    // then the slowed tail.
                    command = "-y -i " + this.inputPath + " -filter_complex [0:v]trim=0:" + startSec + ",setpts=PTS-STARTPTS[v1];[0:v]trim=start=" + startSec + ",setpts=PTS-STARTPTS[v2];[v2]setpts=PTS*" + speed + "[slowv];[v1][slowv]concat=n=2:v=1[out1];[0:a]atrim=0:" + startSec + ",asetpts=PTS-STARTPTS[a1];[0:a]atrim=start=" + startSec + ",asetpts=PTS-STARTPTS[a2];[a2]" + audioCommand + "[slowa];[a1][slowa]concat=v=0:a=1[out2] -map [out1] -map [out2] -r 15 -b:v 2500k -strict experimental ";
                } else {
                    // Three pieces. Video is joined with a single concat of n=3, while audio
                    // chains two concats that use the default n=2: the head with the slowed middle
                    // into [a4], then [a4] with the tail.
                    command = "-y -i " + this.inputPath + " -filter_complex [0:v]trim=0:" + startSec + ",setpts=PTS-STARTPTS[v1];[0:v]trim=" + startSec + ":" + endSec + ",setpts=PTS-STARTPTS[v2];[0:v]trim=start=" + endSec + ",setpts=PTS-STARTPTS[v3];[v2]setpts=PTS*" + speed + "[slowv];[v1][slowv][v3]concat=n=3:v=1[out1];[0:a]atrim=0:" + startSec + ",asetpts=PTS-STARTPTS[a1];[0:a]atrim=" + startSec + ":" + endSec + ",asetpts=PTS-STARTPTS[a2];[0:a]atrim=start=" + endSec + ",asetpts=PTS-STARTPTS[a3];[a2]" + audioCommand + "[slowa];[a1][slowa]concat=v=0:a=1[a4];[a4][a3]concat=v=0:a=1[out2] -map [out1] -map [out2] -r 15 -b:v 2500k -strict experimental ";
                }
            } else if (startSec.equals("0") && endSec.equals(duration)) {
                // Every case without audio adds -an to drop the audio stream and encodes video as
                // mpeg4. For example, a 5,300 ms clip at speed 4.0 gets -t 21.2.
                command = "-y -ss " + startSec + " -i " + this.inputPath + " -filter:v setpts=" + speed + "*PTS -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental -t " + this.videoView.getDuration() * speed / 1000 + " ";
            } else if (startSec.equals("0")) {
                command = "-y -i " + this.inputPath + " -filter_complex [0:v]trim=0:" + endSec + ",setpts=PTS-STARTPTS[v1];[0:v]trim=start=" + endSec + ",setpts=PTS-STARTPTS[v2];[v1]setpts=PTS*" + speed + "[slowv];[slowv][v2]concat=n=2:v=1[out] -map [out] -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental ";
            } else if (endSec.equals(duration)) {
                command = "-y -i " + this.inputPath + " -filter_complex [0:v]trim=0:" + startSec + ",setpts=PTS-STARTPTS[v1];[0:v]trim=start=" + startSec + ",setpts=PTS-STARTPTS[v2];[v2]setpts=PTS*" + speed + "[slowv];[v1][slowv]concat=n=2:v=1[out] -map [out] -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental ";
            } else {
                command = "-y -i " + this.inputPath + " -filter_complex [0:v]trim=0:" + startSec + ",setpts=PTS-STARTPTS[v1];[0:v]trim=" + startSec + ":" + endSec + ",setpts=PTS-STARTPTS[v2];[0:v]trim=start=" + endSec + ",setpts=PTS-STARTPTS[v3];[v2]setpts=PTS*" + speed + "[slowv];[v1][slowv][v3]concat=n=3:v=1[out] -map [out] -an -r 15 -ab 128k -vcodec mpeg4 -b:v 2500k -sample_fmt s16 -strict experimental ";
            }
            // Turns the single command string into FFmpeg arguments, with the output path added
            // last.
            String[] cmd = buildArguments(command);
            System.gc();
            RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(new RxFFmpegSubscriber() {
                public void onFinish() {
                    // AppStorage housekeeping runs before the new file is published.
                    AppStorage.clearTempFiles(ConvertSlowVideoActivity.this);
                    AppStorage.refreshSaved(ConvertSlowVideoActivity.this);
                    // The file reaches the media scanner in two ways: through SingleMediaScanner
                    // and through the scan-file broadcast just below.
                    new SingleMediaScanner(ConvertSlowVideoActivity.this.getApplicationContext(),
                            new File(ConvertSlowVideoActivity.this.outputPath));
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(ConvertSlowVideoActivity.this.outputPath)));
                    ConvertSlowVideoActivity.this.sendBroadcast(intent);
                    // Opens the result with its path in EXTRA_TEXT, then this screen finishes.
                    Intent mIntent = new Intent(ConvertSlowVideoActivity.this,
                            VideoPlayActivity.class);
                    mIntent.putExtra(Intent.EXTRA_TEXT, ConvertSlowVideoActivity.this.outputPath);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityLauncher.launch(ConvertSlowVideoActivity.this.loaderView,
                            mIntent);
                    ConvertSlowVideoActivity.this.finish();
                    AppBootstrap.onTaskFinished();
                }

                public void onProgress(int progress, long progressTime) {
                }

                public void onCancel() {
                }

                public void onError(String message) {
                    // Back to the slice bar, with the menu's next action again, for another try.
                    ConvertSlowVideoActivity.this.progressLayout.setVisibility(View.GONE);
                    ConvertSlowVideoActivity.this.seekBarLayout.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                    Toast.makeText(ConvertSlowVideoActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Reached only when getSelectedItem() returns null, which means the spinner has no
        // selection.
        Toast.makeText(getApplicationContext(), "please select Speed", Toast.LENGTH_LONG).show();
    }

    // Splits on single spaces everywhere except the input path. The path is found by locating " -i
    // <path> " and added as one argument, so a path containing spaces stays whole. The filter
    // graphs must therefore contain no spaces, and the command must contain that exact substring,
    // or substring receives index -1 and throws.
    private String[] buildArguments(String command) {
        String inputArg = " -i " + this.inputPath + " ";
        int index = command.indexOf(inputArg);
        ArrayList<String> args = new ArrayList<>();
        for (String part : command.substring(0, index).split(" ")) {
            // Repeated and trailing spaces leave empty parts, including the trailing space each
            // command ends with; these are dropped.
            if (!part.isEmpty()) {
                args.add(part);
            }
        }
        args.add("-i");
        args.add(this.inputPath);
        for (String part : command.substring(index + inputArg.length()).split(" ")) {
            if (!part.isEmpty()) {
                args.add(part);
            }
        }
        // FFmpeg treats a trailing argument that is not an option as the output file. For example,
        // "-y -ss 0 -i <in> -filter:v setpts=4.0*PTS ..." becomes "-y", "-ss", "0", "-i", "<in>",
        // "-filter:v", ..., followed by the output path.
        args.add(this.outputPath);
        return args.toArray(new String[0]);
    }

    public void onResume() {
        this.wakeLock.acquire();
        // PlaybackFlags.handlerPosted is reset on each resume, before the superclass call.
        PlaybackFlags.handlerPosted = false;
        super.onResume();
    }

    public void onPause() {
        // Balances the acquire in onResume; each pause gives back the hold that the previous
        // resume took.
        this.wakeLock.release();
        super.onPause();
    }

    // minutes counts the total minutes and is shown modulo 60, while hours are never wrapped. For
    // example, 3,725,000 ms gives hours 1, minutes 62 and seconds 5, so "01:02:05". The flag pads
    // only hours and minutes, and seconds are always padded, so 65,000 ms without padding gives
    // "0:1:05".
    public static String formatTime(int millis, boolean padWithZeros) {
        int hours = millis / 3600000;
        int minutes = millis / 60000;
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        StringBuilder sb = new StringBuilder();
        sb.append(padWithZeros && hours < 10 ? "0" : "");
        sb.append(hours);
        sb.append(":");
        sb.append(padWithZeros && minutes % 60 < 10 ? "0" : "");
        sb.append(minutes % 60);
        sb.append(":");
        String dms = sb.toString();
        StringBuilder sB = new StringBuilder();
        sB.append(dms);
        sB.append(seconds < 10 ? "0" : "");
        sB.append(seconds);
        return sB.toString();
    }

    public void onClick(View v) {
        // Only the edit button uses this listener. The preview is paused before CutVideoActivity
        // opens with the same path and name extras.
        if (v.getId() == R.id.btn_edit) {
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.playing = Boolean.FALSE;
                this.playButton.setVisibility(View.VISIBLE);
            }
            Intent editActivity = new Intent(this, CutVideoActivity.class);
            editActivity.putExtra("VideoPath", this.videoPath);
            editActivity.putExtra("VideoName", this.videoName);
            startActivity(editActivity);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in the error callback, which restores the next
        // action and replaces the stored menu.
        getMenuInflater().inflate(R.menu.menu_convert, menu);
        this.optionsMenu = menu;
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.playing = Boolean.FALSE;
                this.playButton.setVisibility(View.VISIBLE);
            }
            // Removes the menu item so the same conversion cannot be started twice from the menu;
            // startConversion also refuses one while the loader shows.
            this.optionsMenu.removeItem(R.id.action_next);
            startConversion();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // Preview playback is paused before leaving, then the back dispatch runs and the screen
        // finishes.
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playing = Boolean.FALSE;
            this.playButton.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
        finish();
    }

    public void onDestroy() {
        // Clears the keep-screen-on flag that onCreate set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Scans a single file. The constructor connects, onMediaScannerConnected requests the scan
    // with a null MIME type so the type comes from the file extension, and onScanCompleted
    // disconnects. The caller keeps no reference to this object.
    public static final class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection mediaScannerConnection;

        public SingleMediaScanner(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.mediaScannerConnection = new MediaScannerConnection(context, this);
            this.mediaScannerConnection.connect();
        }

        public void onMediaScannerConnected() {
            this.mediaScannerConnection.scanFile(this.filePath, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            this.mediaScannerConnection.disconnect();
        }
    }
}

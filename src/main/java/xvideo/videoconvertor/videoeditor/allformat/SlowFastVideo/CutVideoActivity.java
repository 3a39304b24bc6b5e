/*
 * Previews a video in a VideoView beside a VideoSliceSeekBar and, on the next button, trims it
 * with an FFmpeg command built from range. onCreate reads the VideoPath extra and wires the view's
 * error, completion, touch and prepared events to separate listener classes, which receive this
 * activity. PlaybackHandler is the 50 ms tick that moves the seek bar's marker during preview.
 * startCut shows a Lottie loader and runs RxFFmpeg. When it finishes, it clears temporary files,
 * refreshes the saved list, opens VideoPlayActivity on the output and closes this screen. On error
 * it restores the seek bar and shows a toast.
 */
package xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.player.CutVideoCompletionListener;
import app.player.CutVideoErrorListener;
import app.player.CutVideoHandlerRunnable;
import app.player.CutVideoPreparedListener;
import app.player.CutVideoTouchListener;
import app.player.TrimRange;
import app.rate.AppBootstrap;
import app.video.common.AppStorage;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import joiner.adapter.ActivityLauncher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

/**
 * Cuts the slice between the seek bar's thumbs out of the video with FFmpeg and opens the result
 * in the player.
 */
public class CutVideoActivity extends AppCompatActivity {

    public VideoView videoView;
    public Button playButton;
    public VideoSliceSeekBar seekBar;
    public TextView leftPointer;
    public TextView rightPointer;
    public String startTimeText;
    public String endTimeText;
    /**
     * startCut reads its start and end as milliseconds.
     */
    public TrimRange range = new TrimRange();
    /**
     * Follows the preview: each pause in this class sets it to false and shows the play button
     * again.
     */
    public Boolean playing = false;
    public PlaybackHandler playbackHandler = new PlaybackHandler();
    public String videoPath;
    public String outputPath;
    public LottieAnimationView loaderView;
    public LinearLayout progressLayout;
    public LinearLayout seekBarLayout;

    /**
     * Moves the playback marker every 50 ms while the preview plays inside the slice, and pauses
     * once it reaches the right thumb.
     */
    public class PlaybackHandler extends Handler {
        public boolean scheduled = false;
        public Runnable updateRunnable = new CutVideoHandlerRunnable(this, CutVideoActivity.this);

        public void handleMessage(Message msg) {
            // Cleared on every tick, so it reads false once a tick has run.
            scheduled = false;
            seekBar.updatePlaybackProgress(videoView.getCurrentPosition());
            // Another tick is posted only while playing and before the right thumb. With a right
            // progress of 5000, a position of 4980 posts again, while 5010 falls through and
            // pauses.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                postDelayed(updateRunnable, 50);
                return;
            }
            // Reached at the right bound, or when playback already stopped. In both cases the
            // slice is unblocked and the marker is hidden and moved back to the left thumb.
            if (videoView.isPlaying()) {
                videoView.pause();
                playing = false;
                playButton.setVisibility(View.VISIBLE);
            }
            seekBar.setSliceBlocked(false);
            seekBar.resetPlaybackProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cut_activity_video);
        // The VideoPath extra is required; an intent with no extras makes getExtras() return null,
        // and this line throws.
        videoPath = getIntent().getExtras().getString("VideoPath");
        videoView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.btn_play);
        leftPointer = findViewById(R.id.left_pointer);
        rightPointer = findViewById(R.id.right_pointer);
        seekBar = findViewById(R.id.seek_bar);
        loaderView = findViewById(R.id.download_loader_view);
        progressLayout = findViewById(R.id.lin_progressview);
        seekBarLayout = findViewById(R.id.liniarseekbar);
        progressLayout.setVisibility(View.GONE);
        videoView.setVideoPath(videoPath);
        videoView.seekTo(100);
        videoView.setOnErrorListener(new CutVideoErrorListener(this));
        videoView.setOnCompletionListener(new CutVideoCompletionListener(this));
        videoView.setOnTouchListener(new CutVideoTouchListener(this));
        videoView.setOnPreparedListener(new CutVideoPreparedListener(this));
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.cutvideo);
        ((ImageButton) findViewById(R.id.ivBtnBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageButton) findViewById(R.id.ivBtnNext)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After this pause, the handler's next tick finds the view not playing, so it
                // unblocks the slice and hides the marker.
                pausePreview();
                startCut();
            }
        });
    }

    /** Trims range.start to range.end into the output folder, then opens the player. */
    public final void startCut() {
        // One cut at a time: the loader shows while one runs.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Showing progressLayout is also what the guard above checks, so it is set before FFmpeg
        // starts.
        progressLayout.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.GONE);
        loaderView.setAnimation(R.raw.loading_video);
        loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loaderView.playAnimation();
        // Loops until finish or an error hides the layout.
        loaderView.setRepeatCount(LottieDrawable.INFINITE);
        // The file is named by the time to the second; the -y flag below lets FFmpeg overwrite a
        // file that already has that name.
        outputPath = new File(AppStorage.outputDir, "CutVideo_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
        // Seconds with three decimals, formatted in the English locale so the separator is a dot.
        // Start 12500 ms and end 20250 ms give "-ss 12.500" and "-t 7.750".
        String start = String.format(Locale.ENGLISH, "%.3f", range.start / 1000f);
        String length = String.format(Locale.ENGLISH, "%.3f", (range.end - range.start) / 1000f);
        // With -ss placed before -i, FFmpeg seeks the input before decoding. The -t value is a
        // length, not an end time. With no codec options, FFmpeg re-encodes to mp4 with its
        // default codecs.
        String[] cmd = {"-y", "-ss", start, "-i", videoPath, "-t", length, outputPath};
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd).subscribe(new RxFFmpegSubscriber() {
            public void onFinish() {
                AppStorage.clearTempFiles(CutVideoActivity.this);
                AppStorage.refreshSaved(CutVideoActivity.this);
                Intent intent = new Intent(CutVideoActivity.this, VideoPlayActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, outputPath);
                // Together with finish() below, this leaves the player on top and removes this
                // screen from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.launch(loaderView, intent);
                finish();
                AppBootstrap.onTaskFinished();
            }

            public void onProgress(int progress, long progressTime) {
            }

            public void onCancel() {
            }

            public void onError(String message) {
                // Hiding the loader also reopens the guard at the top of startCut, so the user can
                // try again.
                progressLayout.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.VISIBLE);
                Toast.makeText(CutVideoActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void pausePreview() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playing = false;
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before the screen closes.
        pausePreview();
        super.onBackPressed();
    }

    /** Milliseconds as hh:mm:ss (hours and minutes padded when padWithZeros is set). */
    public static String formatTime(int millis, boolean padWithZeros) {
        // Same format as the slow-video screen, shared through its static method.
        return ConvertSlowVideoActivity.formatTime(millis, padWithZeros);
    }
}

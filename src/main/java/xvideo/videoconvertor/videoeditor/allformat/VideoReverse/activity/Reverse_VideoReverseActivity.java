/*
 * Previews a chosen video and, on request, runs an FFmpeg command that writes a reversed copy of
 * it to the app's output folder. onCreate reads the source path from the launching intent, sizes
 * the VideoView to fit its container by aspect ratio, starts playback and wires the play button,
 * touch, completion and error listeners, which keep isPlayingFlag and the play button's visibility
 * in step. A click on the reverse button builds the command, shows a looping loader and hands the
 * command to FFmpegExecutor. On success the new file is passed to the media scanner, the player
 * screen opens with its path and this activity finishes. The lifecycle callbacks pause, restart
 * and stop the preview.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import ffmpeg.FFmpegExecutor;
import ffmpeg.ExportCallback;
import app.rate.AppBootstrap;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;
import app.command.CommandBuilder;
import reverse.listener.StartOnceRunnable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

public class Reverse_VideoReverseActivity extends Reverse_BaseActivity implements View.OnClickListener {
    /**
     * Holds the text "null" until a reverse click builds the real FFmpeg argument string.
     */
    public String command = "null";
    public LinearLayout containerLayout;
    /**
     * Set just before each export starts, then read again in onSuccess to scan the file and hand
     * its path to the next screen.
     */
    public String outputPath;
    public LinearLayout progressLayout;
    public Button playButton;
    public Button reverseButton;
    public VideoView videoView;
    public String videoPath;
    public LottieAnimationView loaderView;
    /**
     * Tracks whether playback should count as running from the user's view; the touch listener
     * uses it to decide whether a tap pauses.
     */
    public Boolean isPlayingFlag = false;
    public ReverseProgressHandler progressHandler = new ReverseProgressHandler(this, null);

    /**
     * A main-thread polling loop that the play button starts; the posted field keeps a second
     * start message from being queued while one is pending.
     */
    public class ReverseProgressHandler extends Handler {
        public boolean posted = false;
        /**
         * Gets re-posted every 50 ms while the preview keeps playing.
         */
        public Runnable checkRunnable = new StartOnceRunnable(this, Reverse_VideoReverseActivity.this);

        public ReverseProgressHandler(Reverse_VideoReverseActivity activity, ReverseProgressHandler unused) {
        }

        @Override
        public void handleMessage(Message message) {
            // Cleared as soon as a message arrives, so a later play press can send a fresh start
            // message.
            posted = false;
            if (Reverse_VideoReverseActivity.this.videoView.isPlaying()) {
                postDelayed(checkRunnable, 50);
            } else if (Reverse_VideoReverseActivity.this.videoView.isPlaying()) {
                Reverse_VideoReverseActivity.this.videoView.pause();
                Reverse_VideoReverseActivity.this.isPlayingFlag = false;
                Reverse_VideoReverseActivity.this.playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is paused and the button restored before the default back handling and the
        // explicit finish run.
        if (videoView.isPlaying()) {
            videoView.pause();
            isPlayingFlag = false;
            playButton.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.reverse_videoreverse);
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
        }
        Uri videoUri = Uri.parse(videoPath);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(this, videoUri);
            // Any failure to open the source or read its duration is only printed, and setup
            // carries on.
            Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Release sits in its own try, so it runs even when reading the metadata failed.
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoView = (VideoView) findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        containerLayout = (LinearLayout) findViewById(R.id.demoLinearLayout);
        playButton = (Button) findViewById(R.id.btn_play_compress);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                // The view is fitted inside the container. For example, a 1920x1080 clip (ratio
                // about 1.78) in a 1080x1500 container (ratio 0.72) takes the full width of 1080
                // and a height of about 607. A 720x1280 clip (ratio 0.5625) takes the full height
                // of 1500 and a width of about 843.
                float f = ((float) videoWidth) / ((float) videoHeight);
                float width = (float) Reverse_VideoReverseActivity.this.containerLayout.getWidth();
                float height = (float) Reverse_VideoReverseActivity.this.containerLayout.getHeight();
                ViewGroup.LayoutParams layoutParams = Reverse_VideoReverseActivity.this.videoView.getLayoutParams();
                if (f > width / height) {
                    int i = (int) width;
                    layoutParams.width = i;
                    layoutParams.height = (int) (width / f);
                } else {
                    layoutParams.width = (int) (f * height);
                    layoutParams.height = (int) height;
                }
                Reverse_VideoReverseActivity.this.videoView.setLayoutParams(layoutParams);
                // This listener is attached only once the player is prepared, so taps on the
                // button before that do nothing here.
                Reverse_VideoReverseActivity.this.playButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The flag is taken from the player, which also starts on its own when the
                        // screen opens or resumes. Then the flag and the button are flipped before
                        // the player state is checked. Pausing returns early and never touches the
                        // polling handler.
                        Reverse_VideoReverseActivity.this.isPlayingFlag = Reverse_VideoReverseActivity.this.videoView.isPlaying();
                        if (!Reverse_VideoReverseActivity.this.isPlayingFlag) {
                            Reverse_VideoReverseActivity.this.playButton.setVisibility(View.GONE);
                            Reverse_VideoReverseActivity.this.isPlayingFlag = true;
                        } else {
                            Reverse_VideoReverseActivity.this.playButton.setVisibility(View.VISIBLE);
                            Reverse_VideoReverseActivity.this.isPlayingFlag = false;
                        }
                        Reverse_VideoReverseActivity videoreverseActivity = Reverse_VideoReverseActivity.this;
                        if (videoreverseActivity.videoView.isPlaying()) {
                            videoreverseActivity.videoView.pause();
                            return;
                        }
                        // Resuming playback starts the polling loop, but only if no start message
                        // is already pending.
                        videoreverseActivity.videoView.start();
                        ReverseProgressHandler videoprogressHandler = videoreverseActivity.progressHandler;
                        if (!videoprogressHandler.posted) {
                            videoprogressHandler.posted = true;
                            videoprogressHandler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        });
        // Called before preparation finishes; VideoView holds the start request and begins once
        // the player is ready.
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting and then pausing at once leaves the player stopped, with the button
                // reset to the play icon and shown again.
                mediaPlayer.start();
                Reverse_VideoReverseActivity.this.videoView.pause();
                Reverse_VideoReverseActivity.this.isPlayingFlag = false;
                Reverse_VideoReverseActivity.this.playButton.setBackgroundResource(R.drawable.play);
                Reverse_VideoReverseActivity.this.playButton.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch is consumed. A tap pauses only while the flag says playback is
                // running.
                if (!Reverse_VideoReverseActivity.this.isPlayingFlag) {
                    return true;
                }
                Reverse_VideoReverseActivity.this.videoView.pause();
                Reverse_VideoReverseActivity.this.isPlayingFlag = false;
                Reverse_VideoReverseActivity.this.playButton.setVisibility(View.VISIBLE);
                return true;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e("VideoReverseActivity", " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not fire the completion listener.
                return true;
            }
        });
        reverseButton = (Button) findViewById(R.id.reverseVideo);
        reverseButton.setOnClickListener(this);
        loaderView = findViewById(R.id.download_loader_view);
        progressLayout = (LinearLayout) findViewById(R.id.lin_progressview);
        // Kept hidden until an export starts.
        progressLayout.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.reverseVideo) {
            try {
                // The preview is paused so that it is not playing while the export runs.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    isPlayingFlag = false;
                    playButton.setVisibility(View.VISIBLE);
                }
                // The command below is joined with plain spaces, so a path containing whitespace
                // would split into several arguments; such paths are rejected with a message
                // before any progress UI is shown.
                if (!isSingleArgument(this.videoPath)) {
                    throw new IllegalArgumentException("Unsupported video path: " + this.videoPath);
                }
                // The file name carries a timestamp, and the file is placed under the app's shared
                // output folder.
                outputPath = new File(AppStorage.outputDir, createOutputFileName()).getAbsolutePath();
                // The reverse and areverse filters flip the video frames and the audio samples.
                // The input path and output path are the first and last tokens of this
                // space-joined string.
                command = "-i " + this.videoPath + " " + "-strict experimental -vcodec mpeg4 -b 2097152 -vf reverse -af areverse -r 25 -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -c:v libx264 -preset superfast" + " " + outputPath;
                progressLayout.setVisibility(View.VISIBLE);
                loaderView.setAnimation((int) R.raw.loading_video);
                loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                loaderView.setVisibility(View.VISIBLE);
                loaderView.playAnimation();
                // An INFINITE repeat count loops the loader until this activity finishes or the export
                // fails.
                loaderView.setRepeatCount(LottieDrawable.INFINITE);
                System.gc();
                // The callbacks below drive the UI. The progress callback is left empty, so the
                // loader is the only sign of work in progress.
                FFmpegExecutor.execute(this.command, 0L, new ExportCallback() {
                    @Override
                    public void onFailure() {
                        // The loader panel is hidden and a toast is shown; the activity stays
                        // open, so the user can press reverse again.
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(Reverse_VideoReverseActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(float f) {
                    }

                    @Override
                    public void onSuccess() {
                        // Temp files are cleared and the saved list is refreshed before the
                        // scanner is told about the new file, so that file can appear in
                        // galleries.
                        AppStorage.clearTempFiles(Reverse_VideoReverseActivity.this);
                        AppStorage.refreshSaved(Reverse_VideoReverseActivity.this);
                        new MediaScanNotifier(getApplicationContext(), new File(outputPath));
                        Log.d("VideoReverseActivity", "Commnad Execute Sucessfully");
                        Intent intent = new Intent(Reverse_VideoReverseActivity.this, VideoPlayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The result path travels under the standard EXTRA_TEXT key, where the
                        // player screen reads it.
                        intent.putExtra("android.intent.extra.TEXT", outputPath);
                        ActivityLauncher.launch(loaderView, intent);
                        // Finishing means Back from the player screen does not come back to this
                        // editor.
                        finish();
                        AppBootstrap.onTaskFinished();
                    }
                });
            } catch (Exception e) {
                // Catches the path rejection and any exception thrown while setting up or starting
                // the job, then shows the same failure toast.
                e.printStackTrace();
                Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        VideoView videoView2 = videoView;
        if (videoView2 != null) {
            // Stops and releases the preview player when the activity is destroyed.
            videoView2.stopPlayback();
        }
    }

    public void onPause() {
        super.onPause();
        VideoView videoView2 = videoView;
        if (videoView2 != null) {
            // The null check covers the case where the view was never assigned.
            videoView2.pause();
        }
    }

    public void onResume() {
        super.onResume();
        VideoView videoView2 = videoView;
        if (videoView2 != null) {
            // Playback restarts whenever the activity returns to the foreground, whatever the
            // button state was before.
            videoView2.start();
        }
    }

    private static boolean isSingleArgument(String value) {
        // Requires one or more non-whitespace characters. "/sdcard/ab.mp4" passes, while
        // "/sdcard/a b.mp4", an empty string and null all fail.
        return value != null && value.matches("\\S+");
    }

    public final String createOutputFileName() {
        // The timestamp goes down to the second and always uses English month abbreviations,
        // whatever the device locale, so two exports started in the same second get the same name.
        return CommandBuilder.newBuilder("ReverseVideo_").append(new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date())).append(".mp4").toString();
    }

    /**
     * Connects to the media scanner as soon as it is created, scans the single path once
     * connected, and disconnects when that scan completes; the caller does not need to keep the
     * instance.
     */
    public static final class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String path;

        public MediaScanNotifier(Context context, File file) {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            // Disconnecting here ends the connection after exactly one scan.
            connection.disconnect();
        }
    }
}

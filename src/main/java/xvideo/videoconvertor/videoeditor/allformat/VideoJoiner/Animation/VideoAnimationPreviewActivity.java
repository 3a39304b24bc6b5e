/*
 * Previews a merged video (mode 10) or a music-changed video (mode 5) in a VideoView sized to the
 * screen width at 16:9, with a separate looping MediaPlayer for background audio. In onCreate a
 * background thread copies a bundled raw track to temp.mp3 and stores it in
 * globalClass.cachedSelection. It then builds the audio player and starts playback on the UI
 * thread. A request-101 result from SongEditActivity rebuilds that player instead.
 * PlaybackController pauses or resumes video and audio together and fades the play/pause icon. The
 * done menu item writes an ffmpeg concat list that repeats the audio until it covers
 * globalClass.maxScale seconds, then runs ffmpeg and hands the result to VideoShareCallback.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ffmpeg.FFmpegExecutor;
import app.video.animation.PreviewBottomSheetCallback;
import app.video.animation.VideoShareCallback;
import app.video.animation.ScaleClickListener;
import app.video.common.AppStorage;
import app.video.common.ScreenSize;
import app.media.model.SelectionState;
import joiner.adapter.JoinerSelectedAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * Acts as its own click and seek-bar listener: onClick reacts only to the video_clicker view, and
 * the seek-bar callbacks scrub the audio player while a drag is in progress.
 */
public class VideoAnimationPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public GlobalClass globalClass;
    public JoinerSelectedAdapter selectedAdapter;
    public LayoutInflater inflater;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public View playPauseView;
    /**
     * This one controller's isPaused flag decides whether a tap plays or pauses, and the same
     * object is the Runnable posted to handler whenever playback starts.
     */
    public PlaybackController playbackController = new PlaybackController();
    public RecyclerView durationRecyclerView;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; only then do progress
     * changes seek the audio player.
     */
    public boolean isTracking = false;
    /**
     * Seconds per step, overwritten from globalClass.minScale in onCreate; a list row shows as
     * checked only when this equals its option exactly.
     */
    public float selectedDuration = 2.0f;
    /**
     * Seven choices from 1.0 to 4.0 seconds in 0.5 steps, one list row each.
     */
    public Float[] durationOptions = new Float[]{Float.valueOf(1.0f), Float.valueOf(1.5f), Float.valueOf(2.0f), Float.valueOf(2.5f), Float.valueOf(3.0f), Float.valueOf(3.5f), Float.valueOf(4.0f)};
    public Handler handler = new Handler();
    public VideoView videoView;
    /**
     * Looping background audio player; null until createAudioPlayer succeeds, and every method
     * here checks it for null before use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Kept from onCreateOptionsMenu so the done handler can remove items from it.
     */
    public Menu optionsMenu;
    public String outputVideoPath;
    public String outputFileName, mergeVideoPath, musicChangeVideoPath;
    public String command;
    public File audioListFile;
    public File audioOutputFile;
    /**
     * Target length in seconds, taken from globalClass.maxScale and compared in milliseconds after
     * multiplying by 1000.
     */
    public float totalDuration;
    /**
     * Last value reported by the seek bar, scaled into a seek position in onProgressChanged.
     */
    public int progress = 0;
    public LottieAnimationView loaderView;
    /**
     * Hidden in onCreate and shown once the export starts.
     */
    public LinearLayout linProgressview;

    /**
     * Wraps the android.R.id.text1 CheckedTextView from each joiner_duration_list_item row.
     */
    public class DurationViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView checkedText;

        public DurationViewHolder(View view) {
            super(view);
            this.checkedText = (CheckedTextView) view.findViewById(android.R.id.text1);
        }
    }

    /**
     * A RecyclerView adapter with one row per durationOptions entry; its constructor argument is
     * not stored, and onCreate passes null.
     */
    public class ScaleOptionHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final VideoAnimationPreviewActivity activity = VideoAnimationPreviewActivity.this;

        public ScaleOptionHolder(PreviewActivityHelper ph) {
        }

        @Override
        public int getItemCount() {
            return VideoAnimationPreviewActivity.this.durationOptions.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder always returns a DurationViewHolder.
            DurationViewHolder viewHolder = (DurationViewHolder) holder;
            float floatValue = VideoAnimationPreviewActivity.this.durationOptions[i].floatValue();
            // An option of 1.5f is shown as "1.5 Second"; String.format uses the default locale,
            // so the decimal separator follows it.
            viewHolder.checkedText.setText(String.format("%.1f Second", new Object[]{Float.valueOf(floatValue)}));
            viewHolder.checkedText.setChecked(floatValue == VideoAnimationPreviewActivity.this.selectedDuration);
            // Row clicks go to ScaleClickListener with this adapter and the row's value.
            viewHolder.checkedText.setOnClickListener(new ScaleClickListener(this, floatValue));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new DurationViewHolder(this.activity.inflater.inflate(R.layout.joiner_duration_list_item, parent, false));
        }
    }

    public class PlaybackController implements Runnable {
        public boolean isPaused = false;

        /**
         * Keeps the icon visible while it fades out, then sets it INVISIBLE when the fade ends.
         */
        public class HideAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                VideoAnimationPreviewActivity.this.playPauseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                VideoAnimationPreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Makes the icon visible as the fade-in begins; fillAfter then keeps it fully opaque.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                VideoAnimationPreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void run() {
        }

        /**
         * Sets isPaused before pausing so the next tap resumes, then fades the icon in from 0 to 1
         * over 500 ms.
         */
        public void pauseWithFade() {
            this.isPaused = true;
            VideoAnimationPreviewActivity.pausePlayback(VideoAnimationPreviewActivity.this);
            Animation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            VideoAnimationPreviewActivity.this.playPauseView.startAnimation(alpha);
            alpha.setAnimationListener(new ShowAnimationListener());
        }

        public void playWithFade() {
            this.isPaused = false;
            VideoAnimationPreviewActivity.startPlayback(VideoAnimationPreviewActivity.this);
            // The delay is selectedDuration × 50 rounded, so a 2.0-second step posts the
            // controller after 100 ms.
            VideoAnimationPreviewActivity.this.handler.postDelayed(VideoAnimationPreviewActivity.this.playbackController, Math.round(VideoAnimationPreviewActivity.this.selectedDuration * 50.0f));
            Animation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new HideAnimationListener());
            VideoAnimationPreviewActivity.this.playPauseView.startAnimation(alpha);
            // Clears globalClass.isReady on every play, as onActivityResult also does.
            VideoAnimationPreviewActivity.this.globalClass.isReady = false;
            // An expanded bottom sheet is hidden when playback starts; other sheet states are left
            // as they are.
            if (VideoAnimationPreviewActivity.this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                VideoAnimationPreviewActivity.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    }

    /**
     * Positive "Stay Here" button; it does nothing, and the dialog dismisses itself.
     */
    public class StayClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * "Go Back" button: clears recentPaths and restores isSelectionMode, which onCreate turned
     * off. It then cancels notification 1001 and closes the screen.
     */
    public class ExitConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            VideoAnimationPreviewActivity.this.globalClass.recentPaths.clear();
            GlobalClass.isSelectionMode = true;
            ((NotificationManager) VideoAnimationPreviewActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            VideoAnimationPreviewActivity.this.finish();
        }
    }

    /**
     * Starts connecting as soon as it is constructed, so creating one is the whole call sequence.
     * It scans once connected and disconnects when the scan completes.
     */
    public static final class VideoScanTask implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection connection;

        public VideoScanTask(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type makes the scanner infer the type from the file extension.
            this.connection.scanFile(this.filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }

    /**
     * Runs off the main thread because it does file I/O and a synchronous prepare; both of its
     * exits post UiRefreshRunnable back to the UI thread.
     */
    public class AudioExtractThread extends Thread {
        @Override
        public void run() {
            try {
                AppStorage.tempDir.mkdirs();
                final File file = new File(AppStorage.tempDir, "temp.mp3");
                if (file.exists()) {
                    AppStorage.deleteFile(file);
                }
                InputStream input = getResources().openRawResource(R.raw.music1);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Copies in 1024-byte chunks; at end of stream read returns -1, which takes the
                // else branch that closes both streams and goes on.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        input.close();
                        fileOutputStream.close();
                        // A throwaway player used only to read the track's duration; it is stopped
                        // and released inside onPrepared.
                        MediaPlayer durationPlayer = new MediaPlayer();
                        durationPlayer.setDataSource(file.getAbsolutePath());
                        durationPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        final SelectionState info = new SelectionState();
                        info.path = file.getAbsolutePath();
                        // info.duration is set only inside this callback; before that the
                        // selection carries just the path. The listener is set before prepare so
                        // that a player which reports the preparation at once still calls it.
                        durationPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer preparedPlayer) {
                                info.duration = preparedPlayer.getDuration();
                                preparedPlayer.stop();
                                preparedPlayer.release();
                            }
                        });
                        // Synchronous prepare; a file it cannot read throws here, skipping
                        // straight to the catch below.
                        durationPlayer.prepare();
                        // Published before the UI runnable is posted, because createAudioPlayer
                        // reads cachedSelection.path.
                        VideoAnimationPreviewActivity.this.globalClass.cachedSelection = info;
                        VideoAnimationPreviewActivity.this.runOnUiThread(new UiRefreshRunnable());
                        // Returning here keeps the fallback post below from running a second time.
                        return;
                    }
                }
            } catch (Exception e) {
            }
            // Reached only after an exception. The UI is still refreshed, using whatever
            // cachedSelection held if the failure came before it was replaced.
            VideoAnimationPreviewActivity.this.runOnUiThread(new UiRefreshRunnable());
        }

        /**
         * Runs on the UI thread; it builds the audio player and then starts playback, and any
         * exception just leaves the screen as it is.
         */
        public class UiRefreshRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    VideoAnimationPreviewActivity.prepareAudioPlayer(VideoAnimationPreviewActivity.this);
                    VideoAnimationPreviewActivity.this.playbackController.playWithFade();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * With an expanded sheet, Back only hides it. Otherwise a confirm dialog appears, and the
     * screen closes only through the "Go Back" button.
     */
    @Override
    public void onBackPressed() {
        if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure? \nYour video is not prepared yet!");
        DialogInterface.OnClickListener stayClickListener = new StayClickListener();
        builder.setPositiveButton("Stay Here", stayClickListener);
        DialogInterface.OnClickListener exitClickListener = new ExitConfirmListener();
        builder.setNegativeButton("Go Back", exitClickListener);
        builder.create().show();
    }

    /**
     * Toggles on the controller's isPaused flag, so each tap on the video area alternates between
     * play and pause.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video_clicker) {
            if (this.playbackController.isPaused) {
                this.playbackController.playWithFade();
            } else {
                this.playbackController.pauseWithFade();
            }
        }
    }

    /**
     * The order matters: the mode decides the video path before the views are sized and started,
     * and the audio thread or playback starts only after the controller's views and sheet exist.
     */
    @Override
    public void onCreate(Bundle bundle) {
        this.globalClass = GlobalClass.instance;
        this.globalClass.recentPaths.clear();
        // Selection mode stays off while this screen is open; ExitConfirmListener turns it back
        // on.
        GlobalClass.isSelectionMode = false;
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.joiner_activity_onephotopreview);
        // Cleared on every create; in this class only onActivityResult sets it true again, after
        // SongEditActivity returns OK.
        this.globalClass.isInitialized = false;
        // Mode 5 previews a music-change video and mode 10 a merge; both take their path from
        // selectedVideoPath. Any other mode leaves the video unset.
        if (GlobalClass.selectedMode == 5) {
            this.musicChangeVideoPath = GlobalClass.selectedVideoPath;
        } else if (GlobalClass.selectedMode == 10) {
            this.mergeVideoPath = GlobalClass.selectedVideoPath;
        }
        this.linProgressview = (LinearLayout) findViewById(R.id.lin_progressview);
        this.linProgressview.setVisibility(View.GONE);
        this.loaderView = (LottieAnimationView) findViewById(R.id.download_loader_view);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Screen size in pixels is stored in the static ScreenSize fields, not on this activity.
        ScreenSize.width = defaultDisplay.getWidth();
        ScreenSize.height = defaultDisplay.getHeight();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.videoView = (VideoView) findViewById(R.id.videoViewplayer);
        FrameLayout playerFrame = (FrameLayout) findViewById(R.id.frm_videoViewplayer);
        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.scaleRelLayout);
        // Height is width × 720 / 1280, a 16:9 box; a 1080-pixel width gives 777600 / 1280 = 607
        // after integer division. Multiplying first avoids 720 / 1280 truncating to 0.
        playerFrame.getLayoutParams().height = (ScreenSize.width * 720) / 1280;
        playerFrame.getLayoutParams().width = ScreenSize.width;
        relLayout.getLayoutParams().height = (ScreenSize.width * 720) / 1280;
        relLayout.getLayoutParams().width = ScreenSize.width;
        this.videoView.getLayoutParams().height = (ScreenSize.width * 720) / 1280;
        this.videoView.getLayoutParams().width = ScreenSize.width;
        // Modes other than 10 and 5 set no path, and any failure to open the file is ignored,
        // leaving the view empty.
        try {
            if (GlobalClass.selectedMode == 10) {
                this.videoView.setVideoPath(this.mergeVideoPath);
                this.videoView.start();
            } else if (GlobalClass.selectedMode == 5) {
                this.videoView.setVideoPath(this.musicChangeVideoPath);
                this.videoView.start();
            }
        } catch (Exception e) {
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }
        // A fresh start shows the preview title; a recreated activity restores the title saved
        // under "actionBarTitle".
        if (bundle == null) {
            String title = getResources().getString(R.string.preview);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        } else {
            String title2 = (String) bundle.getCharSequence("actionBarTitle");
            ActionBar ab2 = getSupportActionBar();
            if (ab2 != null) {
                ab2.setTitle(title2);
            }
        }
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.durationRecyclerView = (RecyclerView) findViewById(R.id.rvDuration);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Glide.with(this);
        // minScale must match one of durationOptions exactly for a list row to show as checked.
        this.selectedDuration = this.globalClass.minScale;
        this.inflater = LayoutInflater.from(this);
        this.globalClass = GlobalClass.instance;
        this.selectedAdapter = new JoinerSelectedAdapter(this);
        this.durationRecyclerView.setHasFixedSize(true);
        this.durationRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The null argument is accepted because the adapter's constructor ignores it.
        this.durationRecyclerView.setAdapter(new ScaleOptionHolder(null));
        this.bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        PreviewBottomSheetCallback bottomSheetCallback = new PreviewBottomSheetCallback(this);
        this.bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        // If isInitialized is true, the existing cachedSelection is played directly; otherwise the
        // thread first creates it from the bundled track.
        if (this.globalClass.isInitialized) {
            this.playbackController.playWithFade();
        } else {
            new AudioExtractThread().start();
        }
        // Runs whichever branch was taken above; startPlayback inside it only starts the players
        // when an audio player exists and is not already playing.
        this.playbackController.playWithFade();
        findViewById(R.id.video_clicker).setOnClickListener(this);
        try {
            if (this.bottomSheetBehavior != null) {
                // The sheet starts hidden; the null check and catch keep a missing sheet from
                // stopping onCreate.
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (Exception e2) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != R.id.menu_done) {
            // Pauses before opening SongEditActivity, whose result comes back to onActivityResult
            // under request code 101.
            if (itemId == R.id.menu_music) {
                this.playbackController.pauseWithFade();
                startActivityForResult(new Intent(this, SongEditActivity.class), 101);
            }
        } else {
            // Removing both items means the export cannot be started again from this menu.
            this.optionsMenu.removeItem(R.id.menu_done);
            this.optionsMenu.removeItem(R.id.menu_music);
            this.playbackController.pauseWithFade();
            this.linProgressview = (LinearLayout) findViewById(R.id.lin_progressview);
            this.linProgressview.setVisibility(View.VISIBLE);
            this.totalDuration = this.globalClass.maxScale;
            this.audioListFile = new File(AppStorage.listDir, "audio.txt");
            this.audioOutputFile = new File(AppStorage.musicDir, "audio.mp3");
            // Both files are deleted first because the loop appends to audio.txt, and old entries
            // would otherwise stay in the list.
            this.audioOutputFile.delete();
            this.audioListFile.delete();
            // One line is written before each check, so the list gets the smallest i with duration
            // × i ≥ totalDuration × 1000, plus one. For 10 s and a 4000 ms track, i runs 0 to 3
            // and writes 4 lines (16 s). cachedSelection must be set and its duration positive for
            // the loop to end.
            int i = 0;
            // The audio is listed repeatedly until it covers the whole video duration
            while (true) {
                String entryPath = this.globalClass.cachedSelection.path;
                if (entryPath != null) {
                    // A single quote would end the quoted path in the concat list
                    entryPath = entryPath.replace("'", "'\\''");
                }
                String listEntry = String.format("file '%s'", entryPath);
                if (!AppStorage.listDir.exists()) {
                    AppStorage.listDir.mkdirs();
                }
                File fOut = new File(AppStorage.listDir, "audio.txt");
                if (!fOut.exists()) {
                    try {
                        fOut.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Append mode, opened and closed on each pass, so each entry is written out
                    // before the next check.
                    FileWriter fstream = new FileWriter(fOut, true);
                    BufferedWriter output = new BufferedWriter(fstream);
                    output.append(listEntry);
                    output.newLine();
                    output.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                Log.e("audio", new StringBuilder(String.valueOf(i)).append(" is D  ").append(this.totalDuration * 1000.0f).append("___").append(this.globalClass.cachedSelection.duration * ((long) i)).toString());
                if (this.totalDuration * 1000.0f <= this.globalClass.cachedSelection.duration * ((long) i)) {
                    break;
                }
                i++;
            }
            String fileName;
            // Mode 5 names the output ChangeMusic_ and every other mode VideoMerge_, followed by
            // year, English short month, day and 24-hour time.
            if (GlobalClass.selectedMode == 5) {
                fileName = new StringBuilder("ChangeMusic_").append(new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date())).append(".mp4").toString();
            } else if (GlobalClass.selectedMode == 10) {
                fileName = new StringBuilder("VideoMerge_").append(new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date())).append(".mp4").toString();
            } else {
                fileName = new StringBuilder("VideoMerge_").append(new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date())).append(".mp4").toString();
            }
            this.outputVideoPath = new File(AppStorage.musicDir, fileName).getAbsolutePath();
            this.loaderView.setAnimation(R.raw.loading_video);
            this.loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.loaderView.setVisibility(View.VISIBLE);
            this.loaderView.playAnimation();
            // An infinite repeat count keeps the loader running until something else stops or
            // hides it.
            this.loaderView.setRepeatCount(LottieDrawable.INFINITE);
            // The concat demuxer joins the listed copies, "-safe 0" lets the list hold absolute
            // paths, and "-c copy" copies streams without re-encoding.
            this.command = new StringBuilder("-f concat -safe 0 -i ").append(this.audioListFile).append(" -c copy -preset ultrafast -ac 2 ").append(this.audioOutputFile.getAbsolutePath()).toString();
            String mp3Out = this.audioOutputFile.getAbsolutePath();
            System.gc();
            // VideoShareCallback receives the mp3 output path so it can continue from the finished
            // audio file.
            FFmpegExecutor.execute(this.command, 0L, new VideoShareCallback(this, mp3Out));
        }
        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Pauses both players and shows the icon when the screen loses focus; errors are ignored so
     * onPause always reaches super.
     */
    @Override
    public void onPause() {
        try {
            this.playbackController.pauseWithFade();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        if (this.isTracking) {
            // While dragging, the thumb cannot pass the secondary progress.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            try {
                if (this.mediaPlayer != null) {
                    try {
                        // The position is progress / 30 × selectedDuration seconds, wrapped by the
                        // track length. For example, progress 45 at 2.0 s gives 3000 ms, and a
                        // 2500 ms track gives 500. A zero duration throws ArithmeticException,
                        // which the outer catch absorbs.
                        this.mediaPlayer.seekTo(((int) ((((float) this.progress) / 30.0f) * this.selectedDuration * 1000.0f)) % this.mediaPlayer.getDuration());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate reads back; falls back to the app name when there
        // is no action bar.
        outState.putCharSequence("actionBarTitle", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starts the window in which progress changes seek the audio.
        this.isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.isTracking = false;
    }

    /**
     * Acts only when an audio player exists and is not playing, then starts audio before video.
     * Without an audio player the video is not resumed here.
     */
    public static void startPlayback(VideoAnimationPreviewActivity videoPreviewActivity) {
        try {
            if (videoPreviewActivity.mediaPlayer != null && !videoPreviewActivity.mediaPlayer.isPlaying()) {
                videoPreviewActivity.mediaPlayer.start();
                videoPreviewActivity.videoView.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while the audio is playing, so the video is paused only together with the audio.
     */
    public static void pausePlayback(VideoAnimationPreviewActivity videoPreviewActivity) {
        try {
            if (videoPreviewActivity.mediaPlayer != null && videoPreviewActivity.mediaPlayer.isPlaying()) {
                videoPreviewActivity.videoView.pause();
                videoPreviewActivity.mediaPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static entry point used by UiRefreshRunnable; it delegates to createAudioPlayer.
     */
    public static void prepareAudioPlayer(VideoAnimationPreviewActivity videoPreviewActivity) {
        videoPreviewActivity.createAudioPlayer();
    }

    /**
     * Builds a looping player for the cached selection, releasing the one it replaces. With no
     * selection it does nothing, and failures are swallowed so the screen keeps running without
     * audio.
     */
    public final void createAudioPlayer() {
        try {
            if (this.globalClass.cachedSelection != null) {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.release();
                }
                // MediaPlayer.create returns an already prepared player, or null on failure. A
                // null result makes the next line throw into the outer catch, leaving mediaPlayer
                // null after the old player was released.
                this.mediaPlayer = MediaPlayer.create(this, Uri.parse(this.globalClass.cachedSelection.path));
                this.mediaPlayer.setLooping(true);
                try {
                    this.mediaPlayer.prepare();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * isReady is cleared for every result; only an OK result for request 101 marks the screen
     * initialized, resets progress, rebuilds the audio player from cachedSelection and resumes
     * playback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.globalClass.isReady = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    this.globalClass.isInitialized = true;
                    this.progress = 0;
                    createAudioPlayer();
                    this.playbackController.playWithFade();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Removes menu_clear from the shared menu resource and keeps the menu so the done handler can
     * later drop its items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_selection, menu);
        menu.removeItem(R.id.menu_clear);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Releases the background audio player if one was created, before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }
}

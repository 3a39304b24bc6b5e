/*
 * Lets the user pick a song, mark a range on its waveform in pixel positions, play that range and
 * save it. onCreate lists the cached selection followed by the regular files of the public Music
 * folder. The waveform's positions are pixels that waveformView converts to seconds or
 * milliseconds. startPos, endPos, offset, offsetGoal and isPlaying are shared by the touch
 * handler, the text watchers, updateDisplay and play, all on the main thread through handler.
 * Until soundFile and mediaPlayer are set, play returns early, save shows a toast and typed times
 * are ignored; once saved, onSongSaved stores the new range as the cached selection and closes.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.command.CommandBuilder;
import app.media.model.SelectionState;
import app.video.animation.PresetClickListener;
import app.video.animation.SeekTestThread;
import app.video.animation.SongCancelListener;
import app.video.animation.SongEditCancelListener;
import app.video.animation.SongLoadThread;
import app.video.animation.SongProgressListener;
import app.video.animation.SongSaveThread;
import app.video.animation.WaveformView;
import app.video.common.AppStorage;
import joiner.adapter.SoundFileLoader;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * Picks the preview's music: the current music and the files of the device's Music folder are
 * listed; the chosen one is read as MP3 frames and drawn as a waveform, its start and end are typed
 * in seconds, and Save writes that range to a new MP3 that becomes the cached selection.
 */
public class SongEditActivity extends AppCompatActivity {
    /**
     * Rows of the song list, with the cached selection first when it has a path; PresetAdapter
     * reads rows by position.
     */
    public ArrayList<SelectionState> songs = new ArrayList<>();
    public SelectionState selectedSong;
    public String songPath;
    public File sourceFile;
    public SoundFileLoader soundFile;
    public WaveformView waveformView;
    public ProgressDialog progressDialog;
    public Handler handler = new Handler();
    /**
     * Set true when loadSong starts loading and cleared in onDestroy.
     */
    public boolean keepLoading;
    public boolean autoPlay;
    /**
     * Chooses how play starts mid-song: with seekTo when true, otherwise by giving the player only
     * the bytes from the start frame on.
     */
    public boolean canSeekAccurately;
    public MediaPlayer mediaPlayer;
    public boolean isPlaying;
    public long lastProgressTime;
    public float density;
    /**
     * Waveform width in pixels; typed times are clamped to 0..maxPos, and the scroll to maxPos
     * minus the view width.
     */
    public int maxPos;
    public int startPos;
    public int endPos;
    /**
     * The positions last written to the text fields; updateDisplay rewrites a field only when its
     * position differs from these.
     */
    public int lastDisplayedStartPos;
    public int lastDisplayedEndPos;
    public boolean touchDragging;
    public int touchStartX;
    public int touchStartOffset;
    public long touchStartTime;
    /**
     * Scroll of the waveform in pixels, and the scroll it eases toward a tenth of the gap per
     * frame.
     */
    public int offset;
    public int offsetGoal;
    /**
     * Pixels per second left by the last drag, cut to nine tenths each frame until integer
     * division brings it to 0.
     */
    public int flingVelocity;
    /** The song time at which the player's own position 0 lies, and the time playback stops. */
    public int playOffsetMillis;
    public int playEndMillis;
    public EditText startText;
    public EditText endText;
    public Button playButton;
    /**
     * Kept in a field so updateDisplay can remove a pending run before it posts the next one.
     */
    public Runnable displayRunnable = new Runnable() {
        @Override
        public void run() {
            updateDisplay();
        }
    };

    /**
     * The song list: one checked row per song, the row of selectedPosition shown checked.
     */
    public static class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final SongEditActivity activity;
        /**
         * onBindViewHolder checks each row from this map; a position never put in reads as false.
         */
        public SparseBooleanArray selectedItems = new SparseBooleanArray();
        public int selectedPosition = -1;

        public PresetAdapter(SongEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return this.activity.songs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CheckedTextView row = (CheckedTextView) holder.itemView;
            row.setText(new File(this.activity.songs.get(position).path).getName());
            row.setChecked(this.selectedItems.get(position));
            // Each bind sets a new listener holding this row's position, so a recycled view
            // doesn't keep the position of the row it showed before.
            row.setOnClickListener(new PresetClickListener(this, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The platform single-choice row's root is the CheckedTextView that onBindViewHolder
            // casts to; the empty body is needed because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false)) {
            };
        }
    }

    /** Reads a typed time in seconds into the start or end position. */
    public class TimeWatcher implements TextWatcher {
        public final boolean start;

        public TimeWatcher(boolean start) {
            this.start = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (soundFile == null) {
                return;
            }
            try {
                // The text is seconds, turned into a waveform position and clamped: with maxPos
                // 500, a typed 9999 becomes 500 and -3 becomes 0.
                int pos = Math.max(0, Math.min(maxPos, waveformView.toPixels(Double.parseDouble(s.toString()))));
                if (this.start) {
                    // Setting the last displayed position too stops updateDisplay from writing the
                    // formatted time back into the field mid-typing, which would fire this watcher
                    // again and replace the user's text.
                    startPos = lastDisplayedStartPos = pos;
                } else {
                    endPos = lastDisplayedEndPos = pos;
                }
                updateDisplay();
            } catch (NumberFormatException e) {
                // A half-typed number is read once it is complete.
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.joiner_activity_song_edit);
        this.density = getResources().getDisplayMetrics().density;
        this.waveformView = (WaveformView) findViewById(R.id.waveform);
        this.startText = (EditText) findViewById(R.id.song_start);
        this.endText = (EditText) findViewById(R.id.song_end);
        this.playButton = (Button) findViewById(R.id.song_play);
        this.startText.addTextChangedListener(new TimeWatcher(true));
        this.endText.addTextChangedListener(new TimeWatcher(false));
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays from the range start; a second tap pauses, as play pauses whenever
                // something is playing.
                play(startPos);
            }
        });
        findViewById(R.id.song_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        this.waveformView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onWaveformTouch(event);
            }
        });
        // The music already chosen for the preview heads the list when it has a path.
        SelectionState current = GlobalClass.instance.cachedSelection;
        if (current != null && current.path != null) {
            this.songs.add(current);
        }
        // listFiles gives null when the folder is missing or can't be read, leaving only the
        // cached song in the list.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        if (files != null) {
            // Files are ordered by their path names, as File.compareTo compares them.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; every other file is listed whatever its type.
                if (file.isFile()) {
                    SelectionState song = new SelectionState();
                    song.path = file.getAbsolutePath();
                    this.songs.add(song);
                }
            }
        }
        RecyclerView songList = (RecyclerView) findViewById(R.id.song_list);
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.setAdapter(new PresetAdapter(this));
    }

    /** Dragging scrolls the waveform; letting go keeps it moving at the drag's speed. */
    public boolean onWaveformTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDragging = true;
                this.touchStartX = (int) event.getX();
                this.touchStartOffset = this.offset;
                this.touchStartTime = event.getEventTime();
                this.flingVelocity = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The waveform moves against the finger: down at x 300 with offset 100, a move to
                // x 250 gives 100 + 300 - 250 = 150; offsetGoal follows so the easing in
                // updateDisplay doesn't pull it back.
                this.offset = this.offsetGoal = this.touchStartOffset + this.touchStartX - (int) event.getX();
                updateDisplay();
                break;
            // Up, cancel and any other action end the drag and turn its whole distance over its
            // whole time into a fling: 200 px in 400 ms gives 200*1000/400 = 500, and Math.max
            // keeps a zero duration from dividing by zero.
            default:
                this.touchDragging = false;
                // Pixels per second of the whole drag.
                this.flingVelocity = (int) ((this.touchStartX - event.getX()) * 1000 / Math.max(1, event.getEventTime() - this.touchStartTime));
                updateDisplay();
        }
        // Every event is consumed, so the view keeps getting the rest of the gesture.
        return true;
    }

    /** Stops playback and moves the waveform's playback marker to playbackPos (-1: none). */
    public static void updateSelection(SongEditActivity activity, int playbackPos) {
        activity.handlePause();
        activity.waveformView.setPlayback(playbackPos);
    }

    /** Reads songPath on two threads: its frames for the waveform, and a player for it. */
    public static void loadSong(SongEditActivity activity) {
        // A player from an earlier song is released before the new one is loaded.
        if (activity.mediaPlayer != null) {
            activity.mediaPlayer.release();
            activity.mediaPlayer = null;
        }
        activity.sourceFile = new File(activity.songPath);
        activity.lastProgressTime = System.currentTimeMillis();
        // Set before the threads start; onDestroy clears it.
        activity.keepLoading = true;
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setTitle(R.string.loading);
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setOnCancelListener(new SongCancelListener(activity));
        activity.progressDialog.show();
        new SeekTestThread(activity).start();
        new SongLoadThread(activity, new SongProgressListener(activity)).start();
    }

    /**
     * Draws the waveform at the current positions and writes the times into the text fields. While
     * the song plays, a fling runs out or the scroll moves to its goal, it runs again 30 ms later.
     */
    public synchronized void updateDisplay() {
        if (this.isPlaying) {
            // playOffsetMillis adds back the start time when the player holds only a slice of the
            // file: a slice from 12000 ms reporting 500 ms means 12500 ms into the song.
            int now = this.mediaPlayer.getCurrentPosition() + this.playOffsetMillis;
            int pos = this.waveformView.toPixels(now / 1000.0d);
            this.waveformView.setPlayback(pos);
            if (!this.touchDragging) {
                // The scroll eases to keep the marker centred, unless a finger holds the waveform.
                this.offsetGoal = pos - this.waveformView.getWidth() / 2;
            }
            // This check ends playback at the end position when the player holds the whole file
            // and would play past it.
            if (now >= this.playEndMillis) {
                handlePause();
            }
        }
        if (!this.touchDragging) {
            if (this.flingVelocity != 0) {
                // A fling moves by velocity/30 per frame and then keeps nine tenths: 500 moves 16
                // px, then 450 moves 15, and so on; velocities under 30 no longer move it.
                this.offset += this.flingVelocity / 30;
                this.flingVelocity = this.flingVelocity * 9 / 10;
                // The goal follows the fling so the easing doesn't pull the waveform back
                // afterwards.
                this.offsetGoal = this.offset;
            } else if (this.offset != this.offsetGoal) {
                // Otherwise offset closes a tenth of the gap, at least one pixel: from 0 toward 95
                // it steps 9, then 8, and the last few pixels one at a time.
                int step = (this.offsetGoal - this.offset) / 10;
                this.offset += step != 0 ? step : Integer.signum(this.offsetGoal - this.offset);
            }
        }
        // Clamped after every move: with maxPos 800 and a 300 px view both stay in 0..500, and a
        // waveform narrower than the view pins both at 0.
        int maxOffset = Math.max(0, this.maxPos - this.waveformView.getWidth());
        this.offset = Math.max(0, Math.min(maxOffset, this.offset));
        this.offsetGoal = Math.max(0, Math.min(maxOffset, this.offsetGoal));
        this.waveformView.setParameters(this.startPos, this.endPos, this.offset);
        if (this.startPos != this.lastDisplayedStartPos) {
            this.lastDisplayedStartPos = this.startPos;
            this.startText.setText(formatTime(this.startPos));
        }
        if (this.endPos != this.lastDisplayedEndPos) {
            this.lastDisplayedEndPos = this.endPos;
            this.endText.setText(formatTime(this.endPos));
        }
        // Removing first leaves at most one pending run, however often this is called.
        this.handler.removeCallbacks(this.displayRunnable);
        // The loop stops once nothing moves; a touch, a typed time or play starts it again.
        if (this.isPlaying || this.flingVelocity != 0 || this.offset != this.offsetGoal) {
            this.handler.postDelayed(this.displayRunnable, 30);
        }
    }

    /**
     * Two decimals with a dot in any device locale, so TimeWatcher's Double.parseDouble can read
     * the text back.
     */
    public String formatTime(int pos) {
        return String.format(Locale.US, "%.2f", this.waveformView.toSeconds(pos));
    }

    /**
     * Plays from startPosition to the end position, or pauses when playing. A player that can't
     * seek accurately is given the file from the start frame's first byte instead.
     */
    public synchronized void play(int startPosition) {
        if (this.isPlaying) {
            handlePause();
            return;
        }
        // Nothing plays before a song has loaded, or when the range is empty or reversed.
        if (this.mediaPlayer == null || this.soundFile == null || startPosition >= this.endPos) {
            return;
        }
        try {
            int startMillis = this.waveformView.toMillis(startPosition);
            this.playEndMillis = this.waveformView.toMillis(this.endPos);
            // The player holds the whole file, so its positions are already song times and no
            // offset is added.
            if (this.canSeekAccurately) {
                this.playOffsetMillis = 0;
                this.mediaPlayer.seekTo(startMillis);
            } else {
                // Otherwise the player gets only the bytes between the start and end frames, so it
                // begins at the start without seeking; its position 0 is then startMillis into the
                // song.
                int begin = this.soundFile.getFrameOffset(startPosition);
                int end = this.soundFile.getFrameOffset(this.endPos);
                this.mediaPlayer.reset();
                FileInputStream in = new FileInputStream(this.sourceFile);
                this.mediaPlayer.setDataSource(in.getFD(), begin, end - begin);
                in.close();
                this.mediaPlayer.prepare();
                this.playOffsetMillis = startMillis;
            }
            // When the player reaches the end of its data before updateDisplay sees the end time,
            // this still resets the flag, marker and button.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handlePause();
                }
            });
            this.mediaPlayer.start();
            this.isPlaying = true;
            this.playButton.setText(R.string.pause);
            // Starts the 30 ms loop that moves the playback marker.
            updateDisplay();
        } catch (Exception e) {
            // Any failure, from opening the file to starting the player, shows the dialog that
            // closes the editor.
            showError(this, "PlayError", getText(R.string.song_play_error), e);
        }
    }

    /**
     * Pauses the player only when it plays, but always resets the flag, marker and button, so
     * callers can use it whether or not anything is playing.
     */
    public synchronized void handlePause() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        this.isPlaying = false;
        this.waveformView.setPlayback(-1);
        this.playButton.setText(R.string.play);
    }

    /** Writes the frames between the start and end positions to a new MP3 in the temp folder. */
    public void save() {
        handlePause();
        // A song not yet loaded, or an empty or reversed range, gives a toast instead of a file.
        if (this.soundFile == null || this.endPos <= this.startPos) {
            Toast.makeText(this, R.string.song_select_range, Toast.LENGTH_SHORT).show();
            return;
        }
        // Makes the temp folder when it is missing; an existing folder is left as it is.
        AppStorage.tempDir.mkdirs();
        String outPath = new File(AppStorage.tempDir, CommandBuilder.newBuilder("song_").append(CommandBuilder.currentTime()).append(".mp3").toString()).getAbsolutePath();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(R.string.song_saving);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The length passed on is the range's span in milliseconds: 1500 ms to 6000 ms gives 4500.
        int durationMillis = this.waveformView.toMillis(this.endPos) - this.waveformView.toMillis(this.startPos);
        new SongSaveThread(this, outPath, this.startPos, this.endPos, durationMillis, this.sourceFile.getName()).start();
    }

    /** Shows message and closes the editor once it is read. */
    public static void showError(SongEditActivity activity, String tag, CharSequence message, Exception e) {
        Log.e(tag, String.valueOf(message), e);
        // Not cancellable, so OK, which goes to SongEditCancelListener, is the only way out.
        new AlertDialog.Builder(activity, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(R.string.song_error)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new SongEditCancelListener(activity))
                .setCancelable(false)
                .show();
    }

    /** The saved range becomes the preview's music. */
    public static void onSongSaved(SongEditActivity activity, CharSequence title, String outPath, File outFile, int durationMillis) {
        // The new selection holds the saved file's path and duration, and onCreate lists it first
        // the next time the editor opens.
        SelectionState selection = new SelectionState();
        selection.path = outPath;
        selection.duration = durationMillis;
        GlobalClass.instance.cachedSelection = selection;
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag, dropping a pending display run and releasing the player come before
        // the activity's own teardown.
        this.keepLoading = false;
        this.handler.removeCallbacks(this.displayRunnable);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }
}

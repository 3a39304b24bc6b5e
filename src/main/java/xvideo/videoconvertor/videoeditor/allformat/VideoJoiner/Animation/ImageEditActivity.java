/*
 * Lets the user reorder the shared list of video paths in a two-column grid by dragging, then
 * joins them into one 480x480 MP4 with FFmpeg. Each drag swaps entries in
 * GlobalClass.copiedVideoPaths and records the lowest moved position on the shared GlobalClass
 * instance. The Done menu item, or back when opened with extra_from_preview, calls mergeVideos.
 * When extra_from_preview is present, mergeVideos returns RESULT_OK without encoding. Otherwise it
 * builds inputs in list order, picks a filter graph for two to five videos and hands the command
 * to FFmpegExecutor with an ImageExportCallback. MediaScanner connects to the system media
 * scanner, scans one file and disconnects.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import ffmpeg.FFmpegExecutor;
import app.video.animation.ImageExportCallback;
import app.video.common.AppStorage;
import joiner.adapter.AlbumAdapter;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo.EmptyRecyclerView;

public class ImageEditActivity extends AppCompatActivity {

    public AlbumAdapter adapter;
    public EmptyRecyclerView recyclerView;
    public GlobalClass globalClass;
    public Menu menu;
    public LottieAnimationView loaderView;
    public LinearLayout progressLayout;
    /**
     * Filled by mergeVideos with one "-i <path> " chunk per list entry, so paths a and b give "-i
     * a -i b ".
     */
    public String inputArgs = "";
    /**
     * Set in onCreate from the presence of the extra alone, not its value; when true, mergeVideos
     * finishes with RESULT_OK instead of encoding.
     */
    public boolean fromPreview = false;

    /**
     * With fromPreview, back goes through mergeVideos so the caller gets RESULT_OK for the new
     * order; otherwise it is a normal back.
     */
    public void onBackPressed() {
        if (fromPreview) {
            mergeVideos();
        } else {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.joiner_activity_movie_album);
        fromPreview = getIntent().hasExtra("extra_from_preview");
        globalClass = GlobalClass.instance;
        // Set true here and false at the start of mergeVideos; other code reads it.
        globalClass.isReady = true;
        progressLayout = findViewById(R.id.lin_progressview);
        progressLayout.setVisibility(View.GONE);
        loaderView =  findViewById(R.id.download_loader_view_album);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // A fresh start shows the arrange_images title; after recreation the title saved in
        // onSaveInstanceState is restored.
        if (bundle == null) {
            setToolbarTitle(getResources().getString(R.string.arrange_images));
        } else {
            setToolbarTitle((String) bundle.getCharSequence("actionBarTitle"));
        }
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        adapter = new AlbumAdapter(this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setAdapter(adapter);

        // touchCallback is a field initializer, so it already exists when onCreate runs; attaching
        // it turns on drag reordering in the grid.
        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    public ItemTouchHelper.Callback touchCallback = new ImageEditActivity.SwipeCallback();

    public class SwipeCallback extends ItemTouchHelper.Callback {

        /**
         * No swipe flags are set, so swipes never start and onSwiped can stay empty.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag flags only: up, down, start and end
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        /**
         * Accepting every move makes ItemTouchHelper call onMoved for each hop over a neighbour.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Adapter positions give the indices to swap; dragging item 3 over item 1 swaps list
            // entries 3 and 1, so the list order always matches the grid.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // The swap and its notify run under the adapter's lock, so any other code locking the
            // same adapter sees both or neither.
            synchronized (adapter) {
                Collections.swap(GlobalClass.copiedVideoPaths, from, to);
                adapter.notifyItemMoved(from, to);
            }
            // Keeps the smallest index touched so far: with a stored value of 4, a move from 2 to
            // 3 lowers it to 2.
            globalClass.firstMovedPosition = Math.min(globalClass.firstMovedPosition, Math.min(fromPos, toPos));
            GlobalClass.isSelectionMode = true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When the drag ends, a full rebind refreshes content that depends on position after
            // the series of single-item moves.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void onResume() {
        super.onResume();
        super.onRestart();
        // The shared list may have changed while the activity was away, so the grid is rebound on
        // every resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public void onSaveInstanceState(Bundle bundle) {
        // Falls back to app_name when there is no action bar; the title is cast to String,
        // matching the cast on restore.
        bundle.putCharSequence("actionBarTitle", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(bundle);
    }

    public final void setToolbarTitle(@SuppressLint({"SupportAnnotationUsage"}) String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public final void mergeVideos() {
        globalClass.isReady = false;
        if (fromPreview) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Any old temp file is removed before a new merge starts.
            if (AppStorage.tempFile.exists()) {
                AppStorage.tempFile.delete();
            }

            setToolbarTitle(getResources().getString(R.string.saving_video_merge));
            progressLayout = findViewById(R.id.lin_progressview);
            progressLayout.setVisibility(View.VISIBLE);
            loaderView.setAnimation(R.raw.loading_video);
            loaderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loaderView.setVisibility(View.VISIBLE);
            loaderView.playAnimation();
            loaderView.setRepeatCount(LottieDrawable.INFINITE);
            // Inputs are added in the current list order, so the order set by dragging is the
            // order of the joined video.
            for (int i = 0; i < GlobalClass.copiedVideoPaths.size(); i++) {
                inputArgs = inputArgs + "-i " + GlobalClass.copiedVideoPaths.get(i) + " ";
                Log.e("inputVideoFile", "" + GlobalClass.copiedVideoPaths.get(i).toString());
            }
            Log.e("inputVideoFile", inputArgs);

            // Mode 10 and the output path are stored in GlobalClass statics for other code to
            // read.
            GlobalClass.selectedMode = 10;
            // The English locale keeps the month abbreviation in MMM the same on every device, so
            // the file name has the form VideoMerge_yyyy_MMM_dd_HH_mm_ss.mp4.
            GlobalClass.selectedVideoPath = new File(AppStorage.outputDir, "VideoMerge_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
            // Each branch scales every video to fit inside 480x480 with its aspect kept, centres
            // it on black padding and concatenates the video and audio pairs in order. A 1280x720
            // input becomes 480x270 with a top offset of (480-270)/2 = 105. Output is stereo 22050
            // Hz audio with -ab 48000 and x264 at crf 27 with the ultrafast preset.
            if (globalClass.copiedVideoPaths.size() == 2) {
                // concat with a=1 takes [i:a] from each input, so every input needs an audio
                // stream.
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedVideoPath;
                System.gc();

                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));

            } else if (globalClass.copiedVideoPaths.size() == 3) {
                // Same graph as the two-video case, extended to three inputs with n=3.
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[2:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v2];[v0][0:a][v1][1:a][v2][2:a]concat=n=3:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedVideoPath;
                System.gc();
                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));
            } else if (globalClass.copiedVideoPaths.size() == 4) {
                //ab is used for audio bitrate
                //Ac is audio channels
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[2:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v2];[3:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v3];[v0][0:a][v1][1:a][v2][2:a][v3][3:a]concat=n=4:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedVideoPath;
                System.gc();
                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));
            } else if (globalClass.copiedVideoPaths.size() == 5) {
                // Same graph for five inputs with n=5; five is the largest count that has a
                // branch.
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[2:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v2];[3:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v3];[4:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v4];[v0][0:a][v1][1:a][v2][2:a][v3][3:a][v4][4:a]concat=n=5:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedVideoPath;
                System.gc();
                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));
            } else {
                // Reached for zero, one or more than five videos; it shows a toast and finishes
                // without encoding.
                Toast.makeText(this, "Something want wrong.", Toast.LENGTH_LONG).show();
                finish();

            }
        }


    }


    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // The menu reference is kept so that Done can be removed later, and the clear item is
        // never shown on this screen.
        getMenuInflater().inflate(R.menu.menu_selection, optionsMenu);
        this.menu = optionsMenu;
        optionsMenu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(optionsMenu);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_done) {
            // Done is removed before merging so it cannot be tapped again while a merge runs.
            this.menu.removeItem(R.id.menu_done);
            mergeVideos();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Holds the path and its connection, which stays open until the scan completes.
     */
    public static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String path;

        public MediaScanner(Context context, File file) {
            this.path = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            // Connecting does not finish at once; the scan waits for onMediaScannerConnected.
            this.connection.connect();
        }

        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            this.connection.scanFile(this.path, null);
        }

        public void onScanCompleted(String path, Uri uri) {
            // The connection is closed after the single scan, so each instance scans one file
            // only.
            this.connection.disconnect();
        }
    }
}

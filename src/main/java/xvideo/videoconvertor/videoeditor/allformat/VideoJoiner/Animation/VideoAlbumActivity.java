/*
 * Builds the list once, in onCreate: it sends a rescan broadcast, queries MediaStore for video
 * rows whose _data path contains outputDir, keeps only rows whose file still exists, and hands the
 * result to VideoAlbumAdapter in a one-column grid. Back leaves for CreationAppActivity in a new
 * task. The empty view's click clears the shared selection flags, reloads the device videos and
 * opens ImageSelectionActivity.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.video.common.AppStorage;
import app.video.joiner.core.media.selection.VideoItem;

import app.command.CommandBuilder;

import joiner.adapter.ActivityLauncher;
import app.video.joiner.core.media.selection.adapter.SpacingDecoration;
import app.video.joiner.core.media.selection.adapter.VideoAlbumAdapter;

import java.io.File;
import java.util.ArrayList;

import xvideo.videoconvertor.videoeditor.allformat.CreationAppActivity;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo.EmptyRecyclerView;

/**
 * Lists the videos MediaStore knows under AppStorage.outputDir, newest first. Tapping the empty
 * view starts a new selection.
 */
public class VideoAlbumActivity extends AppCompatActivity {

    public EmptyRecyclerView videoRecyclerView;
    public ArrayList<VideoItem> videoList;
    public VideoAlbumAdapter albumAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Asks the system to rescan outputDir before the query below. Any failure is only
            // logged, so the screen still opens.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(AppStorage.outputDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joiner_activity_movie_album);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // A fresh start uses a fixed title; after recreation the title saved in
        // onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("My Created Video");
            }
        } else {
            String actionBarTitle = (String) savedInstanceState.getCharSequence("actionBarTitle");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(actionBarTitle);
            }
        }


        videoRecyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        videoList = new ArrayList<>();
        // Only duration, _data, title and datetaken are read back from these columns.
        String[] projection = {"_data", "_id", "bucket_display_name", "duration", "title", "datetaken", "_display_name"};
        // The LIKE pattern has % on both sides, so any path containing outputDir matches,
        // subfolders included; for outputDir "/x/Out" the selection is "_data like '%/x/Out%'".
        // Rows are sorted by datetaken, newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, CommandBuilder.newBuilder("_data like '%").append(AppStorage.outputDir.getAbsolutePath()).append("%'").toString(), null, "datetaken DESC");
        // An empty result skips the loop, leaving videoList empty so the empty view shows.
        if (cursor.moveToFirst()) {
            // Column indices are looked up once, outside the row loop.
            int iDuration = cursor.getColumnIndex("duration");
            int iData = cursor.getColumnIndex("_data");
            int iTitle = cursor.getColumnIndex("title");
            int iDateTaken = cursor.getColumnIndex("datetaken");
            do {
                VideoItem videoItem = new VideoItem();
                videoItem.duration = cursor.getLong(iDuration);
                videoItem.path = cursor.getString(iData);
                videoItem.title = cursor.getString(iTitle);
                videoItem.dateTaken = cursor.getLong(iDateTaken);
                // MediaStore can keep rows for deleted files, so only paths that still exist on
                // disk are listed.
                if (new File(videoItem.path).exists()) {
                    videoList.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        // A one-column grid, with spacing from R.dimen.spacing added around items.
        videoRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        videoRecyclerView.setEmptyView(findViewById(R.id.list_empty));
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        videoRecyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.spacing)));
        albumAdapter = new VideoAlbumAdapter(this, videoList);
        videoRecyclerView.setAdapter(albumAdapter);
        findViewById(R.id.list_empty).setOnClickListener(new OpenSelectionClickListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("actionBarTitle", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * After super finishes this screen, NEW_TASK with CLEAR_TASK starts CreationAppActivity as the
     * root of a fresh task, clearing the screens that were below it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(VideoAlbumActivity.this, CreationAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed and does nothing; home-as-up is disabled in onCreate anyway.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class OpenSelectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new selection starts with isSelectionMode off and no cached selection, on the
            // device's videos loaded again: leaving the selection screen drops them.
            GlobalClass.isSelectionMode = false;
            GlobalClass.instance.cachedSelection = null;
            GlobalClass.instance.loadVideoList();
            ActivityLauncher.launch(v, new Intent(VideoAlbumActivity.this, ImageSelectionActivity.class));
        }
    }
}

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

import c.b.k.a_2;
import c.b.k.h_2;
import c.t.e.k;

import app.video.joiner.core.media.selection.AppStorage;
import app.video.joiner.core.media.selection.VideoItem;

import util.text.build.helpers.CommandBuilder;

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
 * Lists the videos MediaStore knows under AppStorage.moviesDir, newest first. Tapping the empty
 * view starts a new selection.
 */
public class VideoAlbumActivity extends h_2 {

    public EmptyRecyclerView videoRecyclerView;
    public ArrayList<VideoItem> videoList;
    public VideoAlbumAdapter albumAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Asks the system to rescan moviesDir before the query below. Any failure is only
            // logged, so the screen still opens.
            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(AppStorage.moviesDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joiner_activity_movie_album);
        a_2 navigationBar = r();
        if (navigationBar != null) {
            navigationBar.i(false);
        }
        if (savedInstanceState == null) {
            if (r() != null) {
                r().l("My Created Video");
            }
        } else {
            String actionBarTitle = (String) savedInstanceState.getCharSequence("actionBarTitle");
            if (r() != null) {
                r().l(actionBarTitle);
            }
        }


        videoRecyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        videoList = new ArrayList<>();
        String[] projection = {"_data", "_id", "bucket_display_name", "duration", "title", "datetaken", "_display_name"};
        // This is a substring LIKE on the file path. A dir "/sd/Movies/X" also matches
        // "/sd/Movies/X2/a.mp4". Rows are ordered by datetaken, descending.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, CommandBuilder.create("_data like '%").append(AppStorage.moviesDir.getAbsolutePath()).append("%'").toString(), null, "datetaken DESC");
        // An empty result leaves videoList empty, and the empty view is shown.
        if (cursor.moveToFirst()) {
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
                // Rows whose file no longer exists on disk are skipped.
                if (new File(videoItem.path).exists()) {
                    videoList.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        r().j(true);


        videoRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        videoRecyclerView.setEmptyView(findViewById(R.id.list_empty));
        videoRecyclerView.setItemAnimator(new k());
        videoRecyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.spacing)));
        albumAdapter = new VideoAlbumAdapter(this, videoList);
        videoRecyclerView.setAdapter(albumAdapter);
        findViewById(R.id.list_empty).setOnClickListener(new OpenSelectionClickListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("actionBarTitle", r() != null ? (String) r().e() : getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(String parent, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, context, attrs);
    }

    @Override
    public View onCreateView(View v, String parent, Context context, AttributeSet attrs) {
        return super.onCreateView(v, parent, context, attrs);
    }

    @Override
    public void onBackPressed() {
        MemoryCleaner.clear();
        // Back clears the whole task and makes CreationAppActivity the new root.
        Intent intent = new Intent(VideoAlbumActivity.this, CreationAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and does nothing.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class OpenSelectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new selection starts with selectionMode off and no cached selection.
            GlobalClass.selectionMode = false;
            GlobalClass.instance.cachedSelection = null;
            ActivityLauncher.launch(v, new Intent(VideoAlbumActivity.this, ImageSelectionActivity.class));
        }
    }
}

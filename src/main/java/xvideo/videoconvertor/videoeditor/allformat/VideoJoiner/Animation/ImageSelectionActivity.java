/*
 * Lets the user pick two to five videos from device albums, shows the count and the picked set in
 * a sliding bottom panel, then copies them into AppStorage.joinerDir and opens ImageEditActivity.
 * The selection lives in shared GlobalClass state (selectedVideos, videosByBucket,
 * copiedVideoPaths), which the three adapters read. Each adapter listener refreshes the other
 * lists and the count when its own list changes. Done either returns RESULT_OK to a caller that
 * passed "extra_from_preview" or runs CopyVideosTask, which fills copiedVideoPaths on a background
 * thread before the editor opens.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.joiner.core.media.selection.AlbumAdapter;
import app.video.common.AppStorage;
import app.video.joiner.core.media.selection.ImageAdapter;
import app.video.joiner.core.media.selection.SelectedAdapter;
import app.video.joiner.core.media.selection.SelectionTracker;

import app.command.CommandBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo.EmptyRecyclerView;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo.ExpandIconView;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo.VerticalSlidingPanel;

public class ImageSelectionActivity extends AppCompatActivity implements VerticalSlidingPanel.PanelSlideListener {
    public View defaultHomeScreenPanel;


    public RecyclerView imageAlbumList;
    public ImageAdapter imageAdapter;

    public RecyclerView albumList;
    public AlbumAdapter albumAdapter;

    public Button clearButton;
    public EmptyRecyclerView selectedImagesList;
    public SelectedAdapter selectedAdapter;

    public VerticalSlidingPanel slidingPanel;
    public ExpandIconView settingsDragArrow;

    public TextView imageCountView, createAnimationText;

    /**
     * True when the starting intent carries the "extra_from_preview" key, whatever its value; it
     * changes what back, Done and the menu do.
     */
    public boolean fromPreview = false;
    /**
     * Lets onResume refresh the count and lists only after a real pause, not on the first start.
     */
    public boolean wasPaused = false;

    public GlobalClass globalClass;

    /**
     * Called from CopyVideosTask.onPostExecute once every copy has succeeded.
     */
    public static void openImageEdit(ImageSelectionActivity imageSelectionActivity) {
        imageSelectionActivity.startActivity(new Intent(imageSelectionActivity, ImageEditActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back first slides an expanded panel down to 0 instead of leaving the screen.
        if (slidingPanel.slideState == VerticalSlidingPanel.SlideState.EXPANDED) {
            slidingPanel.slideTo(0);
        } else if (fromPreview) {
            // A preview caller gets RESULT_OK with the selection left in place for it to use.
            setResult(RESULT_OK);
            finish();
        } else {
            // Leaving normally drops the loaded items, the bucket map and the selection; onCreate
            // reads videosByBucket.size(), so a later start of this screen needs that map set
            // again.
            globalClass.loadedItems.clear();
            GlobalClass.videosByBucket = null;
            GlobalClass.selectedVideos.clear();
            System.gc();
            globalClass.reset();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joiner_image_select_activity);
        globalClass = GlobalClass.instance;
        Intent startingIntent = getIntent();
        fromPreview = startingIntent.hasExtra("extra_from_preview");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // A fresh start uses the select_photos title; after recreation the title saved in
        // onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            String selectPhotosString = getResources().getString(R.string.select_photos);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(selectPhotosString);
            }
        } else {
            String actionBarTitle = (String) savedInstanceState.getCharSequence("actionBarTitle");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(actionBarTitle);
            }
        }
        imageCountView = findViewById(R.id.tvImageCount);
        createAnimationText = (TextView) findViewById(R.id.txt_create_animation);
        settingsDragArrow = (ExpandIconView) findViewById(R.id.settings_drag_arrow);

        albumList = (RecyclerView) findViewById(R.id.rvAlbum);
        imageAlbumList = (RecyclerView) findViewById(R.id.rvImageAlbum);
        selectedImagesList = (EmptyRecyclerView) findViewById(R.id.rvSelectedImagesList);
        slidingPanel = (VerticalSlidingPanel) findViewById(R.id.overview_panel);
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setDragView(findViewById(R.id.settings_pane_header));
        slidingPanel.setPanelSlideListener(this);
        defaultHomeScreenPanel = findViewById(R.id.default_home_screen_panel);

        clearButton = (Button) findViewById(R.id.btnClear);

        albumAdapter = new AlbumAdapter(this);
        imageAdapter = new ImageAdapter(this);
        selectedAdapter = new SelectedAdapter(this);

        albumList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumAdapter);

        // Album contents show three per row, while the picked videos in the panel show four per
        // row.
        imageAlbumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageAlbumList.setItemAnimator(new DefaultItemAnimator());
        imageAlbumList.setAdapter(imageAdapter);

        selectedImagesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        selectedImagesList.setItemAnimator(new DefaultItemAnimator());

        selectedImagesList.setAdapter(selectedAdapter);
        selectedImagesList.setEmptyView(findViewById(R.id.list_empty));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Starts from the size of the existing shared selection, so picks made earlier show up on
        // entry.
        imageCountView.setText(String.valueOf(globalClass.selectedVideos.size()));
        clearButton.setOnClickListener(new ClearClickListener());
        // Each listener updates the views the other adapters feed, keeping the count, the grid and
        // the panel in step.
        albumAdapter.listener = new AlbumAdapterListener();
        imageAdapter.listener = new ImageAdapterListener();
        selectedAdapter.listener = new SelectedImagesListener();
        // With no buckets loaded, the create_text_ani_first hint is shown in place of the lists'
        // caption.
        if (globalClass.videosByBucket.size() > 0) {
            createAnimationText.setVisibility(View.GONE);
        } else {
            createAnimationText.setVisibility(View.VISIBLE);
            createAnimationText.setText(R.string.create_text_ani_first);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        // Clearing from the menu is offered only when not started from preview.
        if (fromPreview) {
            menu.removeItem(R.id.menu_clear);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("ShowToast")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Done accepts two to five picks. For example, with 6 picks the test 6 < 6 fails and the
        // "maximum 5" toast shows; with 0 or 1 pick the "at least two" toast shows.
        if (itemId != R.id.menu_done) {
            if (itemId == R.id.menu_clear) {
                clearSelection();
            }
        } else if (globalClass.selectedVideos.size() > 1 && globalClass.selectedVideos.size() < 6) {
            if (fromPreview) {
                setResult(RESULT_OK);
                finish();
                // Returns without calling super once the activity is finishing.
                return false;
            } else {
                // A new list per run, so paths from an earlier copy never reach the editor.
                globalClass.copiedVideoPaths = new ArrayList<>();
                new CopyVideosTask(this).execute(new String[0]);
            }
        } else if (globalClass.selectedVideos.size() > 1) {
            Toast.makeText(this, "Select maximum 5 video for merge or join", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Select at list two video for merge or join", Toast.LENGTH_LONG).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        if (defaultHomeScreenPanel != null) {
            defaultHomeScreenPanel.setVisibility(View.VISIBLE);
        }
        // The adapter reads this flag while binding, so every item is rebound after it changes.
        selectedAdapter.expanded = false;
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelExpanded(View panel) {
        if (defaultHomeScreenPanel != null) {
            defaultHomeScreenPanel.setVisibility(View.GONE);
        }
        selectedAdapter.expanded = true;
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelShown(View panel) {
    }

    /**
     * Removes from the last index down so the indices still to be removed do not shift; with 3
     * picks it removes 2, then 1, then 0.
     */
    public final void clearSelection() {
        for (int i = globalClass.selectedVideos.size() - 1; i >= 0; i--) {
            globalClass.removeSelectedAt(i);
        }
        imageCountView.setText("0");
        selectedAdapter.notifyDataSetChanged();
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shared selection state may have changed while another screen was in front, so the count
        // and both lists are rebuilt.
        if (wasPaused) {
            wasPaused = false;
            imageCountView.setText(String.valueOf(globalClass.selectedVideos.size()));
            imageAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Falls back to the app name when there is no action bar.
        outState.putCharSequence("actionBarTitle", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View v, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(v, name, context, attrs);
    }

    /**
     * Static wrapper used by ClearClickListener to reach clearSelection.
     */
    public static void clearSelectionOf(ImageSelectionActivity imageSelectionActivity) {
        imageSelectionActivity.clearSelection();
    }

    /**
     * Static fields written by CopyVideosTask on each loop pass; after the loop they hold the last
     * video's values.
     */
    public static String fileName;
    public static File outputDir;
    public static String sourcePath;
    public static String destPath;

    /**
     * Copies in 1 KB chunks until read returns 0 or -1 (end of stream). FileOutputStream replaces
     * any existing file, an IOException reaches the caller, and try-with-resources closes both
     * streams either way.
     */
    public static void copyFile(java.io.File fromFile, java.io.File toFile) throws IOException {
        try (java.io.InputStream fis = new java.io.FileInputStream(fromFile);
             java.io.OutputStream fos = new java.io.FileOutputStream(toFile)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int count = fis.read(buffer);
                if (count > 0) {
                    fos.write(buffer, 0, count);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * A tap on an album rebinds the image grid so it shows that album's videos.
     */
    public class AlbumAdapterListener implements SelectionTracker<Object> {
        @Override
        public void onSelectionChanged(View view, Object bucketId) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A pick in the grid updates the count and rebinds the selected panel.
     */
    public class ImageAdapterListener implements SelectionTracker<Object> {
        @Override
        public void onSelectionChanged(View view, Object selectionData) {
            imageCountView.setText(String.valueOf(globalClass.selectedVideos.size()));
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A change in the panel updates the count and rebinds the grid, so its marks match the
     * selection.
     */
    public class SelectedImagesListener implements SelectionTracker<Object> {
        @Override
        public void onSelectionChanged(View view, Object selectionData) {
            imageCountView.setText(String.valueOf(globalClass.selectedVideos.size()));
            imageAdapter.notifyDataSetChanged();
        }
    }

    public class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clearSelectionOf(ImageSelectionActivity.this);
        }
    }

    // Copies every selected video into the joiner folder and records the copied paths.
    public class CopyVideosTask extends AsyncTask {


        /**
         * Non-cancelable, shown in onPreExecute and dismissed in onPostExecute, so the user cannot
         * act while the copies run.
         */
        public ProgressDialog progressDialog;
        @SuppressLint("StaticFieldLeak")
        public Activity activity;

        public CopyVideosTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] arr) {
            // Copies the picks in their selection order, so each index in the file names matches
            // its position in copiedVideoPaths.
            for (int i = 0; i < globalClass.selectedVideos.size(); i++) {
                sourcePath = globalClass.selectedVideos.get(i).path;
                // The joiner folder is created if absent before each copy.
                outputDir = new File(AppStorage.joinerDir.getAbsolutePath());
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // The destination name is the pick's index and the last path segment with spaces
                // removed, e.g. "/dcim/My Clip.mp4" picked first becomes "0_MyClip.mp4". Two
                // sources with the same name stay two files.
                fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
                fileName = i + "_" + fileName.replace(" ", "");
                try {
                    Log.d("PathVideo123", outputDir.getAbsolutePath() + "/" + fileName);
                    copyFile(new File(sourcePath), new File(outputDir.getAbsolutePath() + "/" + fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing or partial copy is not handed to the editor.
                    return Integer.valueOf(1);
                }
                StringBuilder builder = new StringBuilder();
                // The recorded path is what appendPath writes for outputDir with "/", followed by
                // fileName; this is the entry the editor reads from copiedVideoPaths.
                CommandBuilder.appendPath(outputDir, builder, "/");
                destPath = builder.append(fileName).toString();
                globalClass.copiedVideoPaths.add(destPath);
            }
            // 0 tells onPostExecute that every selected video was copied.
            return Integer.valueOf(0);
        }

        @Override
        public void onPostExecute(Object obj) {
            Integer result = (Integer) obj;
            // Runs only after every video has been handled, so the editor sees the complete
            // copiedVideoPaths list. After a failed copy it says so and opens nothing.
            if (result == 0) {
                openImageEdit(ImageSelectionActivity.this);
            } else {
                Toast.makeText(ImageSelectionActivity.this, R.string.export_failed, Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed whichever branch ran.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}

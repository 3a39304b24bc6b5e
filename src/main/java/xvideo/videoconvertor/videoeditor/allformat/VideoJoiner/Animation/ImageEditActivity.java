package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.b.k.h_2;
import c.h.l.d_2;
import c.t.e.k;
import c.t.e.n;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ffmpeg.FFmpegExecutor;
import app.video.animation.ImageExportCallback;
import app.video.editor.core.media.joiner.AppStorage;
import joiner.adapter.AlbumAdapter;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo.EmptyRecyclerView;

public class ImageEditActivity extends h_2 {

    public AlbumAdapter adapter;
    public EmptyRecyclerView recyclerView;
    public GlobalClass globalClass;
    public Menu menu;
    public LottieAnimationView loaderView;
    public LinearLayout progressLayout;
    public String inputArgs = "";
    public boolean fromPreview = false;

    public void onBackPressed() {
        if (fromPreview) {
            mergeVideos();
        } else {
            f.a();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.joiner_activity_movie_album);
        fromPreview = getIntent().hasExtra("extra_from_preview");
        GlobalClass instance = GlobalClass.instance;
        globalClass = instance;
        instance.isReady = true;
        progressLayout = findViewById(R.id.lin_progressview);
        progressLayout.setVisibility(View.GONE);
        loaderView =  findViewById(R.id.download_loader_view_album);
        c.b.k.a_2 actionBar = r();
        if (actionBar != null) {
            actionBar.i(false);
        }

        if (bundle == null) {
            setToolbarTitle(getResources().getString(R.string.arrange_images));
        } else {
            setToolbarTitle((String) bundle.getCharSequence("actionBarTitle"));
        }
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, 1, false);
        adapter = new AlbumAdapter(this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new k());
        recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setAdapter(adapter);

        // attach the touch helper to the list, detaching it from any previous one
        n touchHelper = new n(touchCallback);
        EmptyRecyclerView target = recyclerView;
        RecyclerView attached = touchHelper.r;
        if (attached != target) {
            if (attached != null) {
                attached.f0(touchHelper);
                RecyclerView oldView = touchHelper.r;
                RecyclerView.q touchListener = touchHelper.B;
                oldView.q_2.remove(touchListener);
                if (oldView.r == touchListener) {
                    oldView.r = null;
                }
                List<RecyclerView.o> attachListeners = touchHelper.r.D;
                if (attachListeners != null) {
                    attachListeners.remove(touchHelper);
                }
                for (int i = touchHelper.p.size() - 1; i >= 0; i--) {
                    n.f_2 recoverAnimation = touchHelper.p.get(0);
                    touchHelper.m_2.a(recoverAnimation.e);
                }
                touchHelper.p.clear();
                touchHelper.x = null;
                touchHelper.y = -1;
                VelocityTracker velocityTracker = touchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    touchHelper.t = null;
                }
                n.e_2 gestureListener = touchHelper.A;
                if (gestureListener != null) {
                    gestureListener.b = false;
                    touchHelper.A = null;
                }
                if (touchHelper.z != null) {
                    touchHelper.z = null;
                }
            }
            touchHelper.r = target;
            if (target != null) {
                Resources resources = target.getResources();
                touchHelper.f = resources.getDimension(c.t.b_2.item_touch_helper_swipe_escape_velocity);
                touchHelper.g = resources.getDimension(c.t.b_2.item_touch_helper_swipe_escape_max_velocity);
                touchHelper.q = ViewConfiguration.get(touchHelper.r.getContext()).getScaledTouchSlop();
                touchHelper.r.g(touchHelper);
                RecyclerView newView = touchHelper.r;
                RecyclerView.q touchListener = touchHelper.B;
                newView.q_2.add(touchListener);
                RecyclerView listView = touchHelper.r;
                if (listView.D == null) {
                    listView.D = new ArrayList<>();
                }
                listView.D.add(touchHelper);
                touchHelper.A = touchHelper.new e_2();
                touchHelper.z = new d_2(touchHelper.r.getContext(), touchHelper.A);
            }
        }
        r().j(true);

    }

    public n.d_2 touchCallback = new ImageEditActivity.SwipeCallback();

    public class SwipeCallback extends n.d_2 {

        @Override
        public int e(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
            // drag flags only: up, down, start and end
            return 3342336;
        }

        @Override
        public boolean h(RecyclerView recyclerView, RecyclerView.b0 viewHolder, RecyclerView.b0 target) {
            return true;
        }

        @Override
        public void i(RecyclerView recyclerView, RecyclerView.b0 viewHolder, int fromPos, RecyclerView.b0 target, int toPos, int x, int y) {
            AlbumAdapter albumAdapter = adapter;
            int from = viewHolder.e();
            int to = target.e();
            synchronized (albumAdapter) {
                Collections.swap(GlobalClass.savedNames, from, to);
                albumAdapter.a.c(from, to);
            }
            globalClass.maxVideos = Math.min(globalClass.maxVideos, Math.min(fromPos, toPos));
            GlobalClass.isSelectionMode = true;
        }

        @Override
        public void k(RecyclerView.b0 viewHolder, int direction) {
        }

        @Override
        public void j(RecyclerView.b0 viewHolder, int actionState) {
            if (actionState == 0) {
                adapter.a.b();
            }
        }

    }

    public void onResume() {
        super.onResume();
        super.onRestart();
        RecyclerView.e_2 albumAdapter = this.adapter;
        if (albumAdapter != null) {
            albumAdapter.a.b();
        }

    }

    public void onSaveInstanceState(Bundle bundle) {
        bundle.putCharSequence("actionBarTitle", r() != null ? (String) r().e() : getString(R.string.app_name));
        super.onSaveInstanceState(bundle);
    }

    public final void setToolbarTitle(@SuppressLint({"SupportAnnotationUsage"}) String str) {
        if (r() != null) {
            r().l(str);
        }
    }

    public final void mergeVideos() {
        globalClass.isReady = false;
        if (fromPreview) {
            setResult(RESULT_OK);
            finish();
        } else {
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
            for (int i = 0; i < GlobalClass.savedNames.size(); i++) {
                inputArgs = inputArgs + "-i " + GlobalClass.savedNames.get(i).toString() + " ";
                Log.e("inputVideoFile", "" + GlobalClass.savedNames.get(i).toString());
            }
            inputArgs.replace("null-i", "-i");
            Log.e("inputVideoFile", inputArgs);

            GlobalClass.selectedMode = 10;
            GlobalClass.selectedBucket = new File(AppStorage.outputDir, "VideoMerge_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
            if (globalClass.savedNames.size() == 2) {
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedBucket;
                System.gc();

                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));

            } else if (globalClass.savedNames.size() == 3) {
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[2:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v2];[v0][0:a][v1][1:a][v2][2:a]concat=n=3:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedBucket;
                System.gc();
                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));
            } else if (globalClass.savedNames.size() == 4) {
                //ab is used for audio bitrate
                //Ac is audio channels
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[2:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v2];[3:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v3];[v0][0:a][v1][1:a][v2][2:a][v3][3:a]concat=n=4:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedBucket;
                System.gc();
                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));
            } else if (globalClass.savedNames.size() == 5) {
                String execution = inputArgs + "-filter_complex [0:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v0];[1:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v1];[2:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v2];[3:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v3];[4:v]scale=480:480:force_original_aspect_ratio=decrease,pad=480:480:(ow-iw)/2:(oh-ih)/2:black[v4];[v0][0:a][v1][1:a][v2][2:a][v3][3:a][v4][4:a]concat=n=5:v=1:a=1 -ab 48000 -ac 2 -ar 22050 -s 480x480 -vcodec libx264 -crf 27 -preset ultrafast " + GlobalClass.selectedBucket;
                System.gc();
                FFmpegExecutor.execute(execution, 0L, new ImageExportCallback(this));
            } else {
                Toast.makeText(this, "Something want wrong.", Toast.LENGTH_LONG).show();
                finish();

            }
        }


    }


    public boolean onCreateOptionsMenu(Menu optionsMenu) {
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
            this.menu.removeItem(R.id.menu_done);
            mergeVideos();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection connection;
        public String path;

        public MediaScanner(Context context, File file) {
            this.path = file.getAbsolutePath();
            MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(context, this);
            this.connection = mediaScannerConnection;
            mediaScannerConnection.connect();
        }

        public void onMediaScannerConnected() {
            this.connection.scanFile(this.path, null);
        }

        public void onScanCompleted(String str, Uri uri) {
            this.connection.disconnect();
        }
    }
}

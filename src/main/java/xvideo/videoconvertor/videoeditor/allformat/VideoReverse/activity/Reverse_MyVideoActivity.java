/*
 * Builds a vertical list of every video GlobalClass holds, walking its bucket ids in order and
 * each bucket's videos in turn, and starts the editor that GlobalClass.selectedMode picks for the
 * tapped row. The path and file name travel as the VideoPath and VideoName extras. Without storage
 * permission it starts Reverse_PermissionActivity and closes before any layout is set; that screen
 * loads the video list and reopens this one once access is granted.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoReverse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.model.JoinerVideoItem;
import app.permission.PermissionHelper;
import reverse.model.ReverseItemParcel;

import java.io.File;
import java.util.ArrayList;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CompressVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAnimationPreviewActivity;

/**
 * Lists the videos that GlobalClass loaded, bucket by bucket, and opens the editor of
 * GlobalClass.selectedMode for the one tapped. Without storage access it hands over to
 * Reverse_PermissionActivity.
 */
public class Reverse_MyVideoActivity extends Reverse_BaseActivity {
    /**
     * Filled once in onCreate before the adapter is attached; the adapter reads it by position,
     * and its size is the row count.
     */
    public ArrayList<ReverseItemParcel> videoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The return after finish matters: finish only schedules the close, so without it the
        // layout and list would still be built on a screen that is going away.
        if (new PermissionHelper(this).needsStoragePermission()) {
            startActivity(new Intent(this, Reverse_PermissionActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.reverse_myvideo);
        setTitle(R.string.reverse_select_video);
        GlobalClass globalClass = GlobalClass.instance;
        for (String bucketId : globalClass.bucketIds) {
            for (JoinerVideoItem item : globalClass.getVideosForBucket(bucketId)) {
                // The title is the last path segment, e.g. /sdcard/clips/a.mp4 gives a.mp4; the
                // other constructor arguments are the same for every item.
                videoList.add(new ReverseItemParcel(0L, item.path, new File(item.path).getName(), false));
            }
        }
        RecyclerView videoRecyclerView = (RecyclerView) findViewById(R.id.rv_videos);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        videoRecyclerView.setAdapter(new VideoAdapter());
        // The empty-state text shows only when no bucket yielded any video.
        findViewById(R.id.txt_no_videos).setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Opens the editor of the selected mode on the video; mode 5 takes its path from selectedVideoPath. */
    public void openEditor(ReverseItemParcel video) {
        Class<?> editor;
        // Modes 0 to 4 and 6 only choose the screen; an unknown mode returns before any intent is
        // built, so the tap does nothing.
        switch (GlobalClass.selectedMode) {
            case 0:
                editor = Reverse_VideoReverseActivity.class;
                break;
            case 1:
                editor = ConvertSlowVideoActivity.class;
                break;
            case 2:
                editor = ConvertFastVideoActivity.class;
                break;
            case 3:
                editor = VideoCropActivity.class;
                break;
            case 4:
                editor = CompressVideoActivity.class;
                break;
            case 5:
                // Mode 5 also stores the path globally, because its preview screen reads
                // selectedVideoPath; the extras below are still added.
                GlobalClass.selectedVideoPath = video.path;
                editor = VideoAnimationPreviewActivity.class;
                break;
            case 6:
                editor = ConvertVideoFormatActivity.class;
                break;
            default:
                return;
        }
        // Every chosen editor gets the same two extras under these keys, which the editor screens
        // read when opened.
        Intent intent = new Intent(this, editor);
        intent.putExtra("VideoPath", video.path);
        intent.putExtra("VideoName", video.title);
        startActivity(intent);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public VideoHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_video_title);
        }
    }

    public class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reverse_myvideo_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final VideoHolder holder, int position) {
            holder.titleView.setText(videoList.get(position).title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The position is looked up at click time rather than captured at bind time,
                    // so a recycled holder opens the row it currently shows.
                    openEditor(videoList.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }
    }
}

/*
 * Binds a list of VideoItem, supplied by the caller, to rows inflated from
 * joiner_movie_album_item. Glide loads each thumbnail from the item's path, the title is shown as
 * stored, and the duration in milliseconds is shown as mm:ss. Each bind also sets a click listener
 * that opens VideoPlayActivity with the path as EXTRA_TEXT, through the context of the tapped
 * view. The constructor stores the caller's list reference, so changes the caller makes to it need
 * a notify call before they show.
 */
package app.video.joiner.core.media.selection.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.video.joiner.core.media.selection.VideoItem;
import joiner.adapter.ActivityLauncher;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

/**
 * A row per saved video (thumbnail, title, duration); tapping a row plays that video.
 */
public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.Holder> {

    public final Context context;
    public final ArrayList<VideoItem> videos;

    public VideoAlbumAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; with attachToRoot false, RecyclerView adds
        // the view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.joiner_movie_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so that the click listener below captures this row's item; when a holder is
        // recycled, binding it again replaces the listener with one for the new item.
        final VideoItem item = videos.get(position);
        Glide.with(context).load(item.path).into(holder.thumbImage);
        holder.titleText.setText(item.title);
        // Whole seconds, with the fraction dropped. Minutes are not capped at 59: 3725000 ms
        // becomes 3725 s and shows as "62:05".
        long seconds = item.duration / 1000;
        holder.durationText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(v, new Intent(context, VideoPlayActivity.class).putExtra(Intent.EXTRA_TEXT, item.path));
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumbImage;
        public final TextView titleText;
        public final TextView durationText;

        public Holder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivThumb);
            titleText = view.findViewById(R.id.tvTitle);
            durationText = view.findViewById(R.id.tvDuration);
        }
    }
}

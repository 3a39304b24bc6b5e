/*
 * Fills the folder list of the joiner's video picker. Each row takes its name, count and thumbnail
 * from the folder's first video and is marked selected when its folder is
 * GlobalClass.currentBucketId; a tap makes that folder current and passes its id to the listener.
 */
package app.video.joiner.core.media.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import app.media.model.JoinerVideoItem;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * The device's video folders (GlobalClass.bucketIds). Tapping one makes it
 * GlobalClass.currentBucketId, whose videos the ImageAdapter shows.
 */
public class AlbumAdapter extends RecyclerView.Adapter {
    /**
     * All data comes from this shared GlobalClass instance, so the adapter keeps no list of its
     * own and reads the current state on each bind.
     */
    public GlobalClass globalClass = GlobalClass.instance;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    /**
     * Optional; when null a tap only changes the current folder.
     */
    public SelectionTracker<Object> listener;

    public AlbumAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return globalClass.bucketIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        // Captured at bind time for the click listener below; rebinding a recycled row replaces
        // that listener.
        final String bucketId = globalClass.bucketIds.get(position);
        ArrayList<JoinerVideoItem> videos = globalClass.getVideosForBucket(bucketId);
        if (!videos.isEmpty()) {
            // Example: a folder of 12 videos whose first one has bucket name "Camera" reads
            // "Camera (12)".
            albumHolder.nameText.setText(videos.get(0).bucketName + " (" + videos.size() + ")");
            requestManager.load(videos.get(0).path).into(albumHolder.thumbImage);
        }
        albumHolder.itemView.setSelected(bucketId.equals(globalClass.currentBucketId));
        albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                globalClass.currentBucketId = bucketId;
                // Rebinds every row, since both the old and the new current folder must change
                // their selected state.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(view, bucketId);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.joiner_album_item, parent, false));
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public TextView nameText;

        public AlbumViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.ivThumb);
            nameText = (TextView) view.findViewById(R.id.tvAlbumName);
        }
    }
}

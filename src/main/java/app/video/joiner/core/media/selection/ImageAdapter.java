/*
 * Fills the video grid of the joiner's picker with the current folder's videos, read from
 * GlobalClass on each call. A tap appends the video to the static GlobalClass.selectedVideos,
 * raises its selectionCount, redraws that cell and passes the video to the listener.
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

import app.media.model.JoinerVideoItem;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * The videos of the folder in GlobalClass.currentBucketId. A tap adds the video to
 * GlobalClass.selectedVideos (again on each tap) and the cell shows how often it is picked.
 */
public class ImageAdapter extends RecyclerView.Adapter {
    public GlobalClass globalClass = GlobalClass.instance;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public SelectionTracker<Object> listener;

    public ImageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        // Follows whichever folder is current at the time of the call, so after a change of folder
        // this adapter must be notified for the grid to refresh.
        return globalClass.getVideosForBucket(globalClass.currentBucketId).size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder imageHolder = (ImageViewHolder) holder;
        JoinerVideoItem item = globalClass.getVideosForBucket(globalClass.currentBucketId).get(position);
        requestManager.load(item.path).into(imageHolder.thumbImage);
        // The count badge is hidden while the video is unpicked; after two taps it shows 2 and
        // selectedVideos holds the item twice.
        imageHolder.countText.setVisibility(item.selectionCount > 0 ? View.VISIBLE : View.GONE);
        imageHolder.countText.setText(String.valueOf(item.selectionCount));
        imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than taken from the bind, because the
                // row may have moved since it was bound.
                int clickedPosition = imageHolder.getAdapterPosition();
                JoinerVideoItem picked = globalClass.getVideosForBucket(globalClass.currentBucketId).get(clickedPosition);
                // No check for duplicates: each tap adds one more entry, and selectionCount counts
                // them.
                GlobalClass.selectedVideos.add(picked);
                picked.selectionCount++;
                // Only this cell is rebound, to show the new count.
                notifyItemChanged(clickedPosition);
                // Optional; when null the pick is still recorded.
                if (listener != null) {
                    listener.onSelectionChanged(view, picked);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.joiner_image_item, parent, false));
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public TextView countText;

        public ImageViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.ivThumb);
            countText = (TextView) view.findViewById(R.id.tvCount);
        }
    }
}

/*
 * Shows the static GlobalClass.copiedVideoPaths as numbered thumbnails. The item count and every
 * bind read that shared list directly, so the adapter keeps no copy and shows whatever order the
 * list has when a row is bound. One Glide RequestManager is made from the constructor's context
 * and loads each path into its row's thumbnail.
 */
package joiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

/**
 * The copied videos to join (GlobalClass.copiedVideoPaths), numbered in the order they will be joined.
 * The arrange screen reorders that list by drag.
 */
public class AlbumAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public RequestManager requestManager;

    public AlbumAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so anyone who changes that list must notify this
        // adapter before the next layout.
        return GlobalClass.copiedVideoPaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        requestManager.load(GlobalClass.copiedVideoPaths.get(position)).into(videoHolder.thumbImage);
        // The label is the adapter position plus one, so position 0 shows "1"; after a drag,
        // labels change only on the rows that get bound again.
        videoHolder.numberText.setText(String.valueOf(position + 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.joiner_arrange_item, parent, false));
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public TextView numberText;

        public VideoViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.ivThumb);
            numberText = (TextView) view.findViewById(R.id.textNumber);
        }
    }
}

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
 * The picks in GlobalClass.selectedVideos, in the sliding panel. While the panel is expanded each
 * pick has a remove button.
 */
public class SelectedAdapter extends RecyclerView.Adapter {
    public GlobalClass globalClass = GlobalClass.instance;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public SelectionTracker<Object> listener;
    public boolean expanded;

    public SelectedAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    @Override
    public int getItemCount() {
        return GlobalClass.selectedVideos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectedViewHolder selectedHolder = (SelectedViewHolder) holder;
        requestManager.load(GlobalClass.selectedVideos.get(position).path).into(selectedHolder.thumbImage);
        selectedHolder.removeButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
        selectedHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = selectedHolder.getAdapterPosition();
                JoinerVideoItem removed = GlobalClass.selectedVideos.get(position);
                globalClass.removeSelectedAt(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(view, removed);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedViewHolder(inflater.inflate(R.layout.joiner_selected_item, parent, false));
    }

    public static class SelectedViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public TextView removeButton;

        public SelectedViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.ivThumb);
            removeButton = (TextView) view.findViewById(R.id.tvRemove);
        }
    }
}

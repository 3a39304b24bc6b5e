package app.video.joiner.core.media.selection;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import joiner.adapter.JoinerSelectedAdapter;

/**
 * The picks in GlobalClass.selectedVideos, in the sliding panel. While the panel is expanded each
 * pick has a remove button.
 */
public class SelectedAdapter extends JoinerSelectedAdapter {
    public boolean expanded;

    public SelectedAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((ItemViewHolder) holder).removeButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}

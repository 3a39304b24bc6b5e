/*
 * Shows the videos chosen for joining as numbered thumbnails, reading them directly from the
 * shared static GlobalClass.selectedVideos list, so the count and each bound row follow that
 * list's current contents. onCreateViewHolder inflates a row and ItemViewHolder looks up its views
 * once; onBindViewHolder loads the thumbnail with Glide, sets the number and attaches a remove
 * listener for that position. Both counting and binding throw a NullPointerException when the
 * GlobalClass instance captured at construction is null.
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

import java.util.ArrayList;

import app.media.model.JoinerVideoItem;
import app.video.joiner.core.media.selection.SelectionTracker;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.R;

public class JoinerSelectedAdapter extends RecyclerView.Adapter {

	/**
	 * Captured once when the adapter is built and only checked for null; the list itself is read
	 * through the static field.
	 */
	public GlobalClass globals = GlobalClass.instance;
	public LayoutInflater inflater;
	public RequestManager requestManager;
	public SelectionTracker<Object> listener;

	public JoinerSelectedAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.requestManager = Glide.with(context);

	}

	@Override
	public int getItemCount() {
		if (globals != null) {
			return GlobalClass.selectedVideos.size();
		}
		// throw null raises a NullPointerException, so a missing GlobalClass instance fails at
		// once instead of reporting zero items.
		throw null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		itemViewHolder.container.setVisibility( View.VISIBLE);

		ArrayList<JoinerVideoItem> selectedVideos;
		JoinerVideoItem joinerVideoItem;
		if (globals != null) {
			selectedVideos = GlobalClass.selectedVideos;
			// A position past the end, e.g. position 3 in a list of size 3, binds a new empty
			// JoinerVideoItem instead of throwing IndexOutOfBoundsException.
			if (selectedVideos.size() <= position) {
				joinerVideoItem = new JoinerVideoItem();
			} else {
				joinerVideoItem = selectedVideos.get(position);
			}
			this.requestManager.load(joinerVideoItem.path).into(itemViewHolder.thumbImage);
			// at most two selected videos cannot be removed
			if (getItemCount() <= 2) {
				itemViewHolder.removeButton.setVisibility(View.GONE);
			} else {
				itemViewHolder.removeButton.setVisibility( View.VISIBLE);
			}
			// The number is 1-based, so position 0 shows "1".
			itemViewHolder.numberText.setText(String.valueOf(position + 1));
			// The listener keeps the position and item from bind time; if the list changes without
			// a rebind, it still holds the old values.
			itemViewHolder.removeButton.setOnClickListener(new RemoveClickListener(this, position, joinerVideoItem));
			return;
		}
		throw null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = this.inflater.inflate(R.layout.joiner_grid_selected_item, viewGroup, false);
		ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
		itemView.setVisibility(View.VISIBLE);
		return itemViewHolder;
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public View container;
		public TextView numberText;
		public ImageView thumbImage;
		public ImageView removeButton;

		public ItemViewHolder(View view) {
			super(view);
			this.container = view;
			this.numberText = (TextView) view.findViewById(R.id.textNumber);
			// The number is hidden but keeps its space in the layout.
			this.numberText.setVisibility(View.INVISIBLE);
			this.thumbImage = (ImageView) view.findViewById(R.id.ivThumb);
			this.removeButton = (ImageView) view.findViewById(R.id.ivRemove);
		}
	}

}

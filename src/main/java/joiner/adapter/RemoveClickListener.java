package joiner.adapter;

import android.view.View;

import app.media.model.JoinerVideoItem;

/**
 * Removes one video from the selected videos, redraws the list and tells the adapter's selection
 * listener, if one is set.
 */
public class RemoveClickListener implements View.OnClickListener {
    public final JoinerSelectedAdapter adapter;
    public final int position;
    public final JoinerVideoItem item;

    public RemoveClickListener(JoinerSelectedAdapter adapter, int position, JoinerVideoItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.adapter.globals.removeSelectedAt(this.position);
        this.adapter.notifyDataSetChanged();
        if (this.adapter.listener != null) {
            this.adapter.listener.onSelectionChanged(view, this.item);
        }
    }
}

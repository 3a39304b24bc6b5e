package app.video.joiner.core.media.selection;

import android.view.View;

/**
 * Told by a list of the join screens when a tap changed what is chosen: the tapped view and what
 * it stands for.
 */
public interface SelectionTracker<T> {
    void onSelectionChanged(View view, T data);
}

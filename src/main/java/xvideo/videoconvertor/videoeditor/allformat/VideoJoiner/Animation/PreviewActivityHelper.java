/*
 * Abstract ItemTouchHelper.Callback subclass that declares no members of its own.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation;

import androidx.recyclerview.widget.ItemTouchHelper;

public abstract class PreviewActivityHelper extends ItemTouchHelper.Callback {
}

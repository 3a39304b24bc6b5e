/*
 * Handles a tap on one row of the song list. It marks that row as the only selected item and
 * reloads the song only when a different row is tapped. It then redraws the list with playback set
 * to start once loading ends.
 */
package app.video.animation;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class PresetClickListener implements View.OnClickListener {
    public final SongEditActivity.PresetAdapter holder;
    public final int index;

    public PresetClickListener(SongEditActivity.PresetAdapter holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Clearing first keeps at most one entry in selectedItems.
        this.holder.selectedItems.clear();
        this.holder.selectedItems.put(this.index, true);
        SongEditActivity.updateSelection(this.holder.activity, -1);
        // The check runs before selectedPosition is overwritten, so tapping the current row again
        // skips reloading but still sets autoPlay.
        if (this.holder.selectedPosition != this.index) {
            this.holder.activity.selectedSong = this.holder.activity.songs.get(this.index);
            this.holder.activity.songPath = this.holder.activity.selectedSong.path;
            SongEditActivity.loadSong(this.holder.activity);
        }
        this.holder.selectedPosition = this.index;
        this.holder.activity.autoPlay = true;
        this.holder.notifyDataSetChanged();
    }
}

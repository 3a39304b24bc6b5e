package app.video.animation;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAnimationPreviewActivity;

public class ScaleClickListener implements View.OnClickListener {
    public final VideoAnimationPreviewActivity.ScaleOptionHolder holder;
    public final float scale;

    public ScaleClickListener(VideoAnimationPreviewActivity.ScaleOptionHolder holder, float scale) {
        this.holder = holder;
        this.scale = scale;
    }

    @Override
    public void onClick(View v) {
        // Stores the tapped duration in both the shared scale and selectedDuration so they stay
        // equal, then redraws the options and runs the preview's tick.
        this.holder.activity.globalClass.minScale = this.holder.activity.selectedDuration = this.scale;
        this.holder.notifyDataSetChanged();
        this.holder.activity.playbackController.run();
    }
}

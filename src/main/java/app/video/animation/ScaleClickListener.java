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
        // Stores the tapped duration in both settings and selectedDuration so they stay equal,
        // then redraws the options and the preview.
        this.holder.activity.settings.imageDuration = this.holder.activity.selectedDuration = this.scale;
        this.holder.observable.notifyChanged();
        this.holder.activity.preview.refresh();
    }
}

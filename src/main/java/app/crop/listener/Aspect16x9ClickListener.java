/*
 * Switches the activity's crop view to a fixed 16:9 width-to-height ratio on click, then refreshes
 * the crop through the activity.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class Aspect16x9ClickListener implements View.OnClickListener {
    /**
     * Activity whose crop view and refresh the click acts on, set once in the constructor.
     */
    public final VideoCropActivity activity;

    public Aspect16x9ClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        this.activity.cropView.setFixedAspectRatio(true);
        this.activity.cropView.setAspectRatio(16, 9);
        VideoCropActivity.refreshCrop(this.activity);
    }
}

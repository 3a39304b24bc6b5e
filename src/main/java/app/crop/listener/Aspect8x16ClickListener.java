/*
 * Switches the activity's crop view to a fixed 8:16 portrait ratio on click, then refreshes the
 * crop through the activity.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class Aspect8x16ClickListener implements View.OnClickListener {
    /**
     * Activity whose crop view and refresh the click acts on, set once in the constructor.
     */
    public final VideoCropActivity activity;

    public Aspect8x16ClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.cropView.setFixedAspectRatio(true);
        activity.cropView.setAspectRatio(8, 16);
        VideoCropActivity.refreshCrop(activity);
    }
}

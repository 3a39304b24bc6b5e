/*
 * Switches the activity's crop view to a fixed 4:3 width-to-height ratio on click, then refreshes
 * the crop through the activity.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class Aspect4x3ClickListener implements View.OnClickListener {
    /**
     * Activity whose crop view and refresh the click acts on, set once in the constructor.
     */
    public final VideoCropActivity activity;

    public Aspect4x3ClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.cropView.setFixedAspectRatio(true);
        activity.cropView.setAspectRatio(4, 3);
        VideoCropActivity.refreshCrop(activity);
    }
}

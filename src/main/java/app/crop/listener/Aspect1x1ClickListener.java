/*
 * Switches the activity's crop view to a fixed square ratio on click, then refreshes the crop
 * through the activity.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class Aspect1x1ClickListener implements View.OnClickListener {
    public final VideoCropActivity activity;

    public Aspect1x1ClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.cropView.setFixedAspectRatio(true);
        // 10:10 reduces to 1:1, so the crop is kept square.
        activity.cropView.setAspectRatio(10, 10);
        VideoCropActivity.refreshCrop(activity);
    }
}

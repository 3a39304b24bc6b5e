/*
 * Turns off the fixed aspect ratio on the activity's crop view when clicked, then refreshes the
 * crop so it can be resized freely.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class FreeAspectClickListener implements View.OnClickListener {
    public final VideoCropActivity activity;

    public FreeAspectClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.cropView.setFixedAspectRatio(false);
        VideoCropActivity.refreshCrop(activity);
    }
}

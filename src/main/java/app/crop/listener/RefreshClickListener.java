/*
 * Calls the activity's static refreshCrop on each click, leaving the crop view's aspect ratio
 * settings as they are.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class RefreshClickListener implements View.OnClickListener {
    public final VideoCropActivity activity;

    public RefreshClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        VideoCropActivity.refreshCrop(activity);
    }
}

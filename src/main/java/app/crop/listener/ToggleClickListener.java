/*
 * Forwards each click to the activity's static toggleCropMode, passing the activity captured when
 * the listener was built.
 */
package app.crop.listener;

import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;

public class ToggleClickListener implements View.OnClickListener {
    public final VideoCropActivity activity;

    public ToggleClickListener(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        VideoCropActivity.toggleCropMode(this.activity);
    }
}

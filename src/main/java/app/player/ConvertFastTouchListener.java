/*
 * On a touch while the fast-convert video is playing, pauses it, clears the playing flag and shows
 * the play button again. It returns true whether or not the video was playing, so the view
 * consumes every touch event.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;

public class ConvertFastTouchListener implements View.OnTouchListener {

    public final ConvertFastVideoActivity activity;

    public ConvertFastTouchListener(ConvertFastVideoActivity activity) {
        this.activity = activity;
    }

    /* touch the video player change the play button visibility */
    @Override
    public boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        if (!activity.playing) {
            return true;
        } else {
            activity.videoView.pause();
            activity.playing = false;
            activity.playButton.setVisibility(View.VISIBLE);
            return true;
        }
    }
}

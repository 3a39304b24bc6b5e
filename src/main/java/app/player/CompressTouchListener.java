/*
 * On a touch while the compress screen's video is playing, pauses it, clears the playing flag and
 * shows the play button. Both branches return true, so every touch is consumed and the view never
 * handles it further.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CompressVideoActivity;

public class CompressTouchListener implements View.OnTouchListener {

    public final CompressVideoActivity activity;

    public CompressTouchListener(CompressVideoActivity activity) {
        this.activity = activity;
    }

    /*
    * on touch pause the playing video
    * and show the play button */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!this.activity.playingFlag) {
            return true;
        }
        this.activity.videoView.pause();
        this.activity.playingFlag = false;
        this.activity.playButton.setVisibility(View.VISIBLE);
        return true;
    }
}

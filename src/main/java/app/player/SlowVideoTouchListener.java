package app.player;

import android.view.MotionEvent;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;

/**
 * Touching the video only acts while playing is TRUE, which is while playback was started from
 * playButton.
 */
public class SlowVideoTouchListener implements View.OnTouchListener {
    public final ConvertSlowVideoActivity activity;

    public SlowVideoTouchListener(ConvertSlowVideoActivity convertSlowVideoActivity) {
        activity = convertSlowVideoActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!activity.playing) {
            // Returns true in both branches, so every touch is consumed.
            return true;
        }
        activity.videoView.pause();
        activity.playing = Boolean.FALSE;
        activity.playButton.setVisibility(View.VISIBLE);
        return true;
    }
}

package app.player;

import android.view.MotionEvent;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CutVideoActivity;

/**
 * Touches only act while playing is TRUE, which holds while playback was started from playButton.
 */
public class CutVideoTouchListener implements View.OnTouchListener {
    public final CutVideoActivity activity;

    public CutVideoTouchListener(CutVideoActivity cutVideoActivity) {
        activity = cutVideoActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!activity.playing) {
            // All touches are consumed whether or not playback is paused.
            return true;
        }
        activity.videoView.pause();
        activity.playing = Boolean.FALSE;
        activity.playButton.setVisibility(View.VISIBLE);
        return true;
    }
}

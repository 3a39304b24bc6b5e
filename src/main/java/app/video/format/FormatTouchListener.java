/*
 * Pauses the format screen's video on a touch while playing is set, then clears the flag and shows
 * the play button.
 */
package app.video.format;

import android.view.MotionEvent;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

/**
 * Touches act only while playing is TRUE, which is while playback was started from playButton.
 */
public class FormatTouchListener implements View.OnTouchListener {
    public final ConvertVideoFormatActivity activity;

    public FormatTouchListener(ConvertVideoFormatActivity convertVideoFormatActivity) {
        activity = convertVideoFormatActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true in both branches consumes every touch, so the view's own touch handling
        // never runs.
        if (!activity.playing) {
            return true;
        }
        activity.videoView.pause();
        // The next click then takes the start branch.
        activity.playing = Boolean.FALSE;
        activity.playButton.setVisibility(View.VISIBLE);
        return true;
    }
}

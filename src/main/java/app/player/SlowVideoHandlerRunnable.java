/*
 * Posts message 0 to the slow-video screen's playback handler only when its scheduled flag is
 * clear; runs while it is set send nothing.
 */
package app.player;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;

public class SlowVideoHandlerRunnable implements Runnable {
    public final ConvertSlowVideoActivity.PlaybackHandler handler;

    public SlowVideoHandlerRunnable(ConvertSlowVideoActivity.PlaybackHandler playbackHandler, ConvertSlowVideoActivity convertSlowVideoActivity) {
        handler = playbackHandler;
    }

    @Override
    public void run() {
        if (!handler.scheduled) {
            // Flag first, then send, as the click path does.
            handler.scheduled = true;
            handler.sendEmptyMessage(0);
        }
    }
}

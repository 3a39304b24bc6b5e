/*
 * Queues one empty message 0 on the cut screen's playback handler, using its scheduled flag so
 * that runs while the flag is set send nothing.
 */
package app.player;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CutVideoActivity;

public class CutVideoHandlerRunnable implements Runnable {
    public final CutVideoActivity.PlaybackHandler handler;

    public CutVideoHandlerRunnable(CutVideoActivity.PlaybackHandler playbackHandler, CutVideoActivity cutVideoActivity) {
        handler = playbackHandler;
    }

    @Override // java.lang.Runnable
    public void run() {
        CutVideoActivity.PlaybackHandler handler = this.handler;
        if (!handler.scheduled) {
            // Set before sending, as the play-button click also does.
            handler.scheduled = true;
            handler.sendEmptyMessage(0);
        }
    }
}

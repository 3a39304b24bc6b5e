/*
 * When run, sends message 0 to the compress screen's playback handler, but only if its posted flag
 * is clear. The flag is set first, so repeat runs send nothing until something clears it.
 */
package app.player;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CompressVideoActivity;

public class CompressPlaybackRunnable implements Runnable {

    public final CompressVideoActivity.PlaybackHandler handler;

    public CompressPlaybackRunnable(CompressVideoActivity.PlaybackHandler handler, CompressVideoActivity activity) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if(!handler.posted) {
            handler.posted = true;
            handler.sendEmptyMessage(0);
        }
    }
}

/*
 * When run, sends message 0 to the fast-convert screen's progress handler, but only if its
 * scheduled flag is clear. The flag is set before sending, so repeat runs queue no duplicates.
 */
package app.player;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;

public class ConvertFastPlaybackRunnable implements Runnable {

    public final ConvertFastVideoActivity.ProgressHandler handler;

    public ConvertFastPlaybackRunnable(ConvertFastVideoActivity.ProgressHandler handler, ConvertFastVideoActivity activity) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if(!handler.scheduled) {
            handler.scheduled = true;
            handler.sendEmptyMessage(0);
        }
    }

}

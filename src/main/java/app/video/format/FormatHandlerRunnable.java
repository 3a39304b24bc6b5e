/*
 * Posts message 0 to the format screen's playback handler only while its pending flag is clear, so
 * runs made while it is set send nothing.
 */
package app.video.format;

import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

public class FormatHandlerRunnable implements Runnable {
    public final ConvertVideoFormatActivity.PlaybackHandler handler;

    public FormatHandlerRunnable(ConvertVideoFormatActivity.PlaybackHandler playbackHandler, ConvertVideoFormatActivity convertVideoFormatActivity) {
        handler = playbackHandler;
    }

    @Override
    public void run() {
        ConvertVideoFormatActivity.PlaybackHandler handler = this.handler;
        if (!handler.pending) {
            // The flag is set before sending, as in the play-button click.
            handler.pending = true;
            handler.sendEmptyMessage(0);
        }
    }
}

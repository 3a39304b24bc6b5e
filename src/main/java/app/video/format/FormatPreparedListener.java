/*
 * Once the video is prepared, wires the format screen's play button: each click toggles the shared
 * playing flag, then pauses a playing video or starts a stopped one, posting message 0 to the
 * playback handler when its pending flag is clear.
 */
package app.video.format;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

public class FormatPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ConvertVideoFormatActivity activity;

    public FormatPreparedListener(ConvertVideoFormatActivity convertVideoFormatActivity) {
        activity = convertVideoFormatActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The flag and visibility toggle before the player is checked. playing is TRUE
                // while the button is hidden.
                if (!activity.playing) {
                    activity.playButton.setVisibility(View.GONE);
                    activity.playing = Boolean.TRUE;
                } else {
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.playing = Boolean.FALSE;
                }
                if (activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                    return;
                }
                // No seek before start, so playback resumes from wherever it was paused, unlike
                // the trimming screens.
                activity.videoView.start();
                // While pending is set, further starts send no message.
                if (!activity.playbackHandler.pending) {
                    activity.playbackHandler.pending = true;
                    activity.playbackHandler.sendEmptyMessage(0);
                }
            }
        });
    }
}

/*
 * Once the compress screen's video is prepared, attaches the play button's click handler. Each tap
 * flips the playing flag and the button's visibility. It then pauses or starts the video according
 * to its real playing state. Starting also sends message 0 to the update handler.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CompressVideoActivity;

public class CompressPreparedListener implements MediaPlayer.OnPreparedListener {

    public final CompressVideoActivity activity;

    public CompressPreparedListener(CompressVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        activity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!activity.playingFlag) {
                    activity.playButton.setVisibility(View.GONE);
                    activity.playingFlag = true;
                } else {
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.playingFlag = false;
                }
                // The branch follows the view's actual state, not the flag that was just flipped
                // above.
                if(activity.videoView.isPlaying()) {
                    activity.videoView.pause();
                } else {
                    activity.videoView.start();
                    // posted is set before sending, so repeated taps never queue a second
                    // update message while one is pending.
                    if (!activity.mHandler.posted) {
                        activity.mHandler.posted = true;
                        activity.mHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }
}

/*
 * When the compress screen's video reaches its end, pauses the video view, clears the playing flag
 * and shows the play button with its play image. The next tap on that button then starts playback
 * again.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CompressVideoActivity;

public class CompressCompletionListener implements MediaPlayer.OnCompletionListener {

    public final CompressVideoActivity activity;

    public CompressCompletionListener(CompressVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.videoView.pause();
        activity.playingFlag = false;
        activity.playButton.setBackgroundResource(R.drawable.play);
        activity.playButton.setVisibility(View.VISIBLE);
    }

}

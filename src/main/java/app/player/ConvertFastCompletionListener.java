/*
 * When playback ends on the fast-convert screen, pauses the video view, clears the playing flag
 * and shows the play button with its play image. The next tap then seeks back to the left thumb
 * and plays again.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;

public class ConvertFastCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ConvertFastVideoActivity activity;

    public ConvertFastCompletionListener(ConvertFastVideoActivity activity) {
        this.activity = activity;
    }

       /* mediaplayer when video completion then call*/
    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.videoView.pause();
        activity.playing = false;
        activity.playButton.setBackgroundResource(R.drawable.play);
        activity.playButton.setVisibility(View.VISIBLE);
    }

}

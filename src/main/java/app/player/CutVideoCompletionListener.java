/*
 * Resets the cut screen when playback ends: pauses the video, clears the shared playing flag and
 * shows the play button with its play drawable.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CutVideoActivity;

public class CutVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CutVideoActivity activity;

    public CutVideoCompletionListener(CutVideoActivity cutVideoActivity) {
        activity = cutVideoActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        activity.videoView.pause();
        // With playing FALSE, the next click takes the start branch.
        activity.playing = Boolean.FALSE;
        activity.playButton.setBackgroundResource(R.drawable.play);
        activity.playButton.setVisibility(View.VISIBLE);
    }
}

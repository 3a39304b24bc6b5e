package app.player;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;

/**
 * Resets the play/pause UI when playback reaches the end, so the next click on playButton starts
 * playback again.
 */
public class SlowVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ConvertSlowVideoActivity activity;

    public SlowVideoCompletionListener(ConvertSlowVideoActivity convertSlowVideoActivity) {
        activity = convertSlowVideoActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        // playing goes back to FALSE so the click handler takes its "start" branch and shows the
        // button again.
        activity.videoView.pause();
        activity.playing = Boolean.FALSE;
        activity.playButton.setBackgroundResource(R.drawable.play);
        activity.playButton.setVisibility(View.VISIBLE);
    }
}

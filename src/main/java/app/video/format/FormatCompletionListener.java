/*
 * Resets the format screen when playback ends: pauses the video, clears the shared playing flag
 * and shows the play button with its play drawable.
 */
package app.video.format;

import android.media.MediaPlayer;
import android.view.View;

import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

public class FormatCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ConvertVideoFormatActivity activity;

    public FormatCompletionListener(ConvertVideoFormatActivity convertVideoFormatActivity) {
        activity = convertVideoFormatActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.videoView.pause();
        // Clearing playing makes the next click take the start branch.
        activity.playing = Boolean.FALSE;
        activity.playButton.setBackgroundResource(R.drawable.play);
        activity.playButton.setVisibility(View.VISIBLE);
    }
}

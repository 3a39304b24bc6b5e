package joiner.adapter;

import android.media.MediaPlayer;

/**
 * Records when the seek test's silent clip has finished playing.
 */
public class PlaybackCompleteListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        SilenceData.completionTime = System.currentTimeMillis();
    }
}

/*
 * On any media player error on the fast-convert screen, shows a short toast. Returning true marks
 * the error as handled, so the player does not go on to call its completion listener.
 */
package app.player;

import android.media.MediaPlayer;
import android.widget.Toast;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertFastVideoActivity;

public class ConvertFastErrorListener implements MediaPlayer.OnErrorListener {

    public final ConvertFastVideoActivity activity;

    public ConvertFastErrorListener(ConvertFastVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(activity.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
        return true;
    }

}

/*
 * On any media player error on the slow-convert screen, shows a short toast. Returning true tells
 * the player the error was handled, so the completion listener is not also called afterwards.
 */
package app.player;

import android.media.MediaPlayer;
import android.widget.Toast;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;

public class ConvertSlowErrorListener implements MediaPlayer.OnErrorListener {

    public final ConvertSlowVideoActivity activity;

    public ConvertSlowErrorListener(ConvertSlowVideoActivity activity) {
        this.activity = activity;
    }

    /* mediaplayer error call when video playing is not supporting this for android os*/
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Toast.makeText(activity.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
        return true;
    }

}

/*
 * Shows a short toast for any playback error on the cut screen, ignoring the what and extra codes.
 */
package app.player;

import android.media.MediaPlayer;
import android.widget.Toast;

import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.CutVideoActivity;

public class CutVideoErrorListener implements MediaPlayer.OnErrorListener {
    public final CutVideoActivity activity;

    public CutVideoErrorListener(CutVideoActivity cutVideoActivity) {
        activity = cutVideoActivity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(activity.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
        // True marks the error handled, so the completion listener is not called.
        return true;
    }
}

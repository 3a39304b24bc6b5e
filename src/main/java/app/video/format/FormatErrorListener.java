/*
 * Shows a short toast for any playback error on the format screen, whatever the what and extra
 * codes are.
 */
package app.video.format;

import android.media.MediaPlayer;
import android.widget.Toast;

import xvideo.videoconvertor.videoeditor.allformat.VideoConvertFormat.ConvertVideoFormatActivity;

public class FormatErrorListener implements MediaPlayer.OnErrorListener {
    public final ConvertVideoFormatActivity activity;

    public FormatErrorListener(ConvertVideoFormatActivity convertVideoFormatActivity) {
        activity = convertVideoFormatActivity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(activity.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
        // Returning true marks the error handled, so the completion listener is not called.
        return true;
    }
}

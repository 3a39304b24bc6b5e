/*
 * Cancelling the loading dialog clears keepLoading. SongProgressListener returns that flag to the
 * loader, and SongLoadThread checks it to finish the activity instead of showing the waveform.
 */
package app.video.animation;

import android.content.DialogInterface;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class SongCancelListener implements DialogInterface.OnCancelListener {
    public final SongEditActivity activity;

    public SongCancelListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.keepLoading = false;
    }
}

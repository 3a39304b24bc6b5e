/*
 * Closes SongEditActivity when its dialog button is pressed, whatever the dialog or the button
 * index.
 */
package app.video.animation;

import android.content.DialogInterface;

import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class SongEditCancelListener implements DialogInterface.OnClickListener {
    public final SongEditActivity activity;

    public SongEditCancelListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}

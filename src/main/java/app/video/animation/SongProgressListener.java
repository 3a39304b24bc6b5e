/*
 * Progress callback for SoundFileLoader. It updates the loading dialog at most once per 100 ms and
 * tells the loader whether to go on by returning keepLoading.
 */
package app.video.animation;

import joiner.adapter.SoundFileLoader;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class SongProgressListener implements SoundFileLoader.ProgressListener {
    public final SongEditActivity activity;

    public SongProgressListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onProgress(double frac) {
        long now = System.currentTimeMillis();
        if (now - this.activity.lastProgressTime > 100) {
            // frac is scaled to the dialog's maximum; with a max of 100, a frac of 0.42 sets 42.
            this.activity.progressDialog.setProgress((int) (((double) this.activity.progressDialog.getMax()) * frac));
            this.activity.lastProgressTime = now;
        }
        return this.activity.keepLoading;
    }
}

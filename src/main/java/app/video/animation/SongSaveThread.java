/*
 * Writes the selected span of the loaded sound file to path on a background thread and passes the
 * new file to SoundFileLoader.create. It then reports to the UI thread through the activity's
 * handler, calling onSongSaved on success or showing an error dialog. The progress dialog is
 * dismissed before either report is posted.
 */
package app.video.animation;

import java.io.File;

import joiner.adapter.SoundFileLoader;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class SongSaveThread extends Thread {
    public final SongEditActivity activity;
    public final String path;
    public final int startOffset;
    public final int endOffset;
    public final int durationMillis;
    public final CharSequence title;

    public SongSaveThread(SongEditActivity activity, String path, int startOffset, int endOffset, int durationMillis, CharSequence title) {
        this.activity = activity;
        this.path = path;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.durationMillis = durationMillis;
        this.title = title;
    }

    @Override
    public void run() {
        File outFile = new File(this.path);
        try {
            // The third argument is a length, not an end; offsets 100 and 250 write 150 starting
            // at 100.
            this.activity.soundFile.writeFile(outFile, this.startOffset, this.endOffset - this.startOffset);
            // SaveProgressListener answers true on every call, as SongProgressListener does while
            // keepLoading holds.
            SoundFileLoader.create(this.path, new SaveProgressListener());
            this.activity.progressDialog.dismiss();
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    SongEditActivity.onSongSaved(SongSaveThread.this.activity, SongSaveThread.this.title, SongSaveThread.this.path, outFile, SongSaveThread.this.durationMillis);
                }
            });
        } catch (Exception e) {
            this.activity.progressDialog.dismiss();
            final CharSequence errorMsg;
            final Exception exception;
            // A full disk is recognised only by this exact exception message. It shows the
            // no-space text and passes no exception to showError, while any other failure passes
            // the exception along with the write-error text.
            if ("No space left on device".equals(e.getMessage())) {
                errorMsg = this.activity.getResources().getText(R.string.no_space_error);
                exception = null;
            } else {
                errorMsg = this.activity.getResources().getText(R.string.write_error);
                exception = e;
            }
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    SongEditActivity.showError(SongSaveThread.this.activity, "WriteError", errorMsg, exception);
                }
            });
        }
    }

    /**
     * Shows no progress and returns true on every call.
     */
    public class SaveProgressListener implements SoundFileLoader.ProgressListener {
        @Override
        public boolean onProgress(double frac) {
            return true;
        }
    }
}

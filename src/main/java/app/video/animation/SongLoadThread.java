/*
 * Loads the activity's sourceFile through SoundFileLoader on a background thread and passes
 * progress to the given listener. The outcome goes to the UI thread through the activity's
 * handler. A null sound file is reported as an unsupported extension and any exception as a read
 * error. A successful load either fills the waveform or, if loading was cancelled meanwhile,
 * closes the activity. The progress dialog is dismissed on each path before anything is posted.
 */
package app.video.animation;

import java.util.Locale;

import joiner.adapter.SoundFileLoader;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.SongEditActivity;

public class SongLoadThread extends Thread {
    public final SongEditActivity activity;
    public final SoundFileLoader.ProgressListener listener;

    @Override
    public void run() {
        try {
            this.activity.soundFile = SoundFileLoader.create(this.activity.sourceFile.getAbsolutePath(), this.listener);
            if (this.activity.soundFile == null) {
                this.activity.progressDialog.dismiss();
                // For example, "Song.MP3" splits into ["song", "mp3"] and the message ends in
                // "mp3". A name with no dot, or with only a trailing dot such as "song.", gives
                // one component and so the no-extension message.
                String[] components = this.activity.sourceFile.getName().toLowerCase(Locale.ENGLISH).split("\\.");
                final String errorMessage;
                if (components.length < 2) {
                    errorMessage = this.activity.getResources().getString(R.string.no_extension_error);
                } else {
                    errorMessage = this.activity.getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                }
                this.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SongEditActivity.showError(SongLoadThread.this.activity, "UnsupportedExtension", errorMessage, new Exception());
                    }
                });
            } else {
                this.activity.progressDialog.dismiss();
                // keepLoading is false once the loading dialog has been cancelled, and then the
                // waveform is never built.
                if (this.activity.keepLoading) {
                    this.activity.handler.post(new LoadFinishRunnable());
                } else {
                    this.activity.finish();
                }
            }
        } catch (Exception e) {
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    SongEditActivity.showError(SongLoadThread.this.activity, "ReadError", SongLoadThread.this.activity.getResources().getText(R.string.read_error), e);
                }
            });
        }
    }

    public SongLoadThread(SongEditActivity activity, SoundFileLoader.ProgressListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Runs on the UI thread after a successful load. It resets scroll, fling and drag state and
     * selects the whole track, from position 0 to maxPos.
     */
    public class LoadFinishRunnable implements Runnable {
        @Override
        public void run() {
            SongEditActivity activity = SongLoadThread.this.activity;
            activity.waveformView.setSoundFile(activity.soundFile);
            activity.waveformView.applyDensity(activity.density);
            activity.maxPos = activity.waveformView.maxPos();
            // Reset to -1 so that these remembered positions match nothing from a previous file.
            activity.lastDisplayedStartPos = -1;
            activity.lastDisplayedEndPos = -1;
            activity.touchDragging = false;
            activity.offset = 0;
            activity.offsetGoal = 0;
            activity.flingVelocity = 0;
            activity.startPos = activity.waveformView.toPixels(0.0d);
            activity.endPos = activity.waveformView.toPixels(activity.maxPos);
            // Clamps the end so the selection never runs past the last position.
            if (activity.endPos > activity.maxPos) {
                activity.endPos = activity.maxPos;
            }
            activity.updateDisplay();
            // PresetClickListener sets autoPlay, so a song picked from the list starts playing at
            // the selection start as soon as it loads.
            if (activity.autoPlay) {
                activity.play(activity.startPos);
            }
        }
    }
}

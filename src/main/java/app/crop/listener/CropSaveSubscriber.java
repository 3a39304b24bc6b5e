/*
 * Receives the outcome of the FFmpeg crop run for the given activity. On finish it calls the
 * storage helpers, announces the output file to the media scanner, opens the player on the output
 * path and closes the crop activity. On error it hides the loading overlay and shows an
 * export-failure toast. Progress and cancel events do nothing.
 */
package app.crop.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

import app.rate.AppBootstrap;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;
import xvideo.videoconvertor.videoeditor.allformat.R;
import xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo.ConvertSlowVideoActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoCutter.VideoCropActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

public class CropSaveSubscriber extends RxFFmpegSubscriber {
    public final VideoCropActivity activity;

    public CropSaveSubscriber(VideoCropActivity context) {
        this.activity = context;
    }

    @Override
    public void onFinish() {
        AppStorage.clearTempFiles(this.activity);
        AppStorage.refreshSaved(this.activity);

        ConvertSlowVideoActivity.SingleMediaScanner fileScanner = new ConvertSlowVideoActivity.SingleMediaScanner(this.activity.getApplicationContext(), new File(this.activity.outputPath));
        // The scan-file broadcast asks the system media scanner to index the output so other apps
        // can see it.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(this.activity.outputPath)));
        this.activity.sendBroadcast(intent);
        Intent openVideo = new Intent(this.activity, VideoPlayActivity.class);
        openVideo.putExtra(Intent.EXTRA_TEXT, this.activity.outputPath);
        // NEW_TASK is set because the launch goes through a helper given the animation view rather
        // than the activity.
        openVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityLauncher.launch(activity.loadingAnimation, openVideo);
        // The crop screen is closed after the player is started, so it is not left behind the
        // player.
        this.activity.finish();
        AppBootstrap.onTaskFinished();
    }

    @Override
    public void onProgress(int progress, long progressTime) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(final String message) {
        // The activity stays open on error; only the overlay is hidden and a message shown.
        this.activity.loadingLayout.setVisibility(View.GONE);
        Toast.makeText(this.activity, R.string.export_failed, Toast.LENGTH_LONG).show();
    }
}

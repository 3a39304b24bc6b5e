/*
 * Handles the end of an export started from ImageEditActivity. On success it gets the system to
 * index the file at GlobalClass.selectedVideoPath, opens VideoPlayActivity on that path and closes
 * the editor, and it ignores progress.
 */
package app.video.animation;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import ffmpeg.ExportCallback;
import app.rate.AppBootstrap;
import joiner.adapter.ActivityLauncher;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.ImageEditActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

public class ImageExportCallback implements ExportCallback {
    public final ImageEditActivity activity;

    public ImageExportCallback(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // The file is handed to the scanner object and is also announced by the scan-file
        // broadcast below. Both read the shared GlobalClass.selectedVideoPath, which must already
        // name the exported file.
        new ImageEditActivity.MediaScanner(this.activity.getApplicationContext(), new File(GlobalClass.selectedVideoPath));
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(GlobalClass.selectedVideoPath)));
        this.activity.sendBroadcast(intent);
        Intent intent2 = new Intent(this.activity, VideoPlayActivity.class);
        intent2.putExtra("android.intent.extra.TEXT", GlobalClass.selectedVideoPath);
        // NEW_TASK and CLEAR_TOP together start the player in a new task and clear any activities
        // stacked above it there.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityLauncher.launch(this.activity.loaderView, intent2);
        // The editor finishes only after the launch is requested, and AppBootstrap is told last.
        this.activity.finish();
        AppBootstrap.onTaskFinished();
    }

    @Override
    public void onFailure() {
        // A failed export closes the editor without launching anything.
        this.activity.finish();
    }

    @Override
    public void onProgress(float progress) {
    }
}

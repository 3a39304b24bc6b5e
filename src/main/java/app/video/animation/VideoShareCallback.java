/*
 * Runs after a first FFmpeg export for VideoAnimationPreviewActivity. On success it announces the
 * exported file to the media scanner and recomputes totalDuration. In modes 5 and 10 it builds a
 * second FFmpeg command that puts the audio at audioPath onto that video and writes
 * outputVideoPath. In any other mode, command keeps the value it already held and is run as it is.
 * When the second run succeeds, the callback clears temporary files, refreshes saved items, scans
 * the output and opens it in VideoPlayActivity before finishing.
 */
package app.video.animation;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import ffmpeg.ExportCallback;
import ffmpeg.FFmpegExecutor;
import app.command.CommandBuilder;
import app.rate.AppBootstrap;
import app.video.common.AppStorage;
import joiner.adapter.ActivityLauncher;
import xvideo.videoconvertor.videoeditor.allformat.GlobalClass;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoAnimationPreviewActivity;
import xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.Animation.VideoPlayActivity;

public class VideoShareCallback implements ExportCallback {
    public final VideoAnimationPreviewActivity activity;
    public final String audioPath;

    public VideoShareCallback(VideoAnimationPreviewActivity activity, String audioPath) {
        this.activity = activity;
        this.audioPath = audioPath;
    }

    @Override
    public void onSuccess() {
        // This scan covers the first export at GlobalClass.selectedVideoPath; the final output is
        // scanned later through VideoScanTask.
        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(GlobalClass.selectedVideoPath))));
        // Each image counts the shared scale, less one overall: 5 images at 3.0 give 14.0.
        this.activity.totalDuration = (((float) GlobalClass.selectedVideos.size()) * this.activity.globalClass.minScale) - 1.0f;
        if (GlobalClass.selectedMode == 5) {
            // Modes 5 and 10 build the same command and differ only in which field keeps the input
            // path.
            this.activity.musicChangeVideoPath = GlobalClass.selectedVideoPath;
            // Streams are copied, not re-encoded: video from the first input, audio from the
            // second; -shortest ends at the shorter one and -y overwrites outputVideoPath. The
            // paths are quoted, so a path with spaces stays one argument.
            this.activity.command = CommandBuilder.newBuilder("-y -i \"").append(this.activity.musicChangeVideoPath).append("\" -i \"").append(audioPath).append("\" -c:v copy -map 0:v:0 -map 1:a:0 -c:a copy -shortest -strict -1 \"").append(this.activity.outputVideoPath).append("\"").toString();
        } else if (GlobalClass.selectedMode == 10) {
            this.activity.mergeVideoPath = GlobalClass.selectedVideoPath;
            this.activity.command = CommandBuilder.newBuilder("-y -i \"").append(this.activity.mergeVideoPath).append("\" -i \"").append(audioPath).append("\" -c:v copy -map 0:v:0 -map 1:a:0 -c:a copy -shortest -strict -1 \"").append(this.activity.outputVideoPath).append("\"").toString();
        }
        // The inner callback handles the second FFmpeg run and, like the outer one, ignores
        // progress.
        FFmpegExecutor.execute(this.activity.command, 0L, new ExportCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess() {
                // Cleanup runs only after the second run succeeds, so it never comes before FFmpeg
                // has read its inputs.
                AppStorage.clearTempFiles(VideoShareCallback.this.activity);
                AppStorage.refreshSaved(VideoShareCallback.this.activity);
                new VideoAnimationPreviewActivity.VideoScanTask(VideoShareCallback.this.activity.getApplicationContext(), new File(VideoShareCallback.this.activity.outputVideoPath));
                Intent intent = new Intent(VideoShareCallback.this.activity, VideoPlayActivity.class);
                // setFlags followed by addFlags gives NEW_TASK and CLEAR_TOP together, the same
                // pair ImageExportCallback uses.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("android.intent.extra.TEXT", VideoShareCallback.this.activity.outputVideoPath);
                ActivityLauncher.launch(VideoShareCallback.this.activity.loaderView, intent);
                // The activity finishes after the launch is requested and before AppBootstrap is
                // told the task has ended.
                VideoShareCallback.this.activity.finish();
                AppBootstrap.onTaskFinished();
            }

            @Override
            public void onFailure() {
                // A failure of either stage closes the activity.
                VideoShareCallback.this.activity.finish();
            }
        });
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onFailure() {
        this.activity.finish();
    }
}

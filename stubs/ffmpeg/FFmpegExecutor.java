package ffmpeg;

import android.util.Log;

/**
 * Stand-in for the FFmpeg library's string-command executor: splits the command at white space and
 * runs it through {@link FFmpegProcess}.
 */
public class FFmpegExecutor {
    public static void execute(String command, final long duration, final ExportCallback callback) {
        new FFmpegProcess() {
            @Override
            protected void progress(long timeMs) {
                callback.onProgress(duration > 0 ? (float) timeMs / duration : 0f);
            }

            @Override
            protected void finished(int exitCode, String log) {
                if (exitCode == 0) {
                    callback.onSuccess();
                } else {
                    Log.e("FFmpegExecutor", log);
                    callback.onFailure();
                }
            }
        }.start(command.trim().split("\\s+"));
    }
}

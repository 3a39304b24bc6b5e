package ffmpeg;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the FFmpeg library's string-command executor: splits the command at white space,
 * keeping a double-quoted part such as a path with spaces as one argument without its quotes, and
 * runs it through {@link FFmpegProcess}.
 */
public class FFmpegExecutor {
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|\\S+");

    public static void execute(String command, final long duration, final ExportCallback callback) {
        List<String> arguments = new ArrayList<>();
        Matcher m = ARGUMENT.matcher(command);
        while (m.find()) {
            arguments.add(m.group(1) != null ? m.group(1) : m.group());
        }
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
        }.start(arguments.toArray(new String[0]));
    }
}

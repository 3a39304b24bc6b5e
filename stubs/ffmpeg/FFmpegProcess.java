package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the FFmpeg libraries that the app bundles: runs Debian's {@code ffmpeg} binary as a
 * process on the given arguments, off the main thread, and reports progress and the exit code on
 * the main looper. The binary is found as {@code ffmpeg} on the PATH, or at the path in the system
 * property {@code ffmpeg.binary}.
 */
public abstract class FFmpegProcess {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    /** Called on the main looper with the time in milliseconds that ffmpeg has written so far. */
    protected abstract void progress(long timeMs);

    /** Called on the main looper once ffmpeg has ended: exit code 0 is success. */
    protected abstract void finished(int exitCode, String log);

    public void start(String[] arguments) {
        final List<String> command = new ArrayList<>(Arrays.asList(arguments));
        // A leading "ffmpeg" token is the program's name, not an argument.
        if (!command.isEmpty() && command.get(0).equals("ffmpeg")) {
            command.remove(0);
        }
        command.add(0, System.getProperty("ffmpeg.binary", "ffmpeg"));
        command.add(1, "-nostdin");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder log = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.append(line).append('\n');
                        Matcher m = TIME.matcher(line);
                        if (m.find()) {
                            final long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                                    + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4)) * 10;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress(ms);
                                }
                            });
                        }
                    }
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    log.append(e);
                    exitCode = -1;
                }
                final int code = exitCode;
                final String text = log.toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        finished(code, text);
                    }
                });
            }
        }, "ffmpeg").start();
    }
}

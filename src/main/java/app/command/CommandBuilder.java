package app.command;

import java.io.File;

/**
 * Starts the StringBuilders that the screens build ffmpeg commands, file names and queries with.
 */
public class CommandBuilder {
    public static StringBuilder newBuilder(Object start) {
        return new StringBuilder(String.valueOf(start));
    }

    /** Appends the folder's absolute path and the separator. */
    public static void appendPath(File folder, StringBuilder builder, String separator) {
        builder.append(folder.getAbsolutePath()).append(separator);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}

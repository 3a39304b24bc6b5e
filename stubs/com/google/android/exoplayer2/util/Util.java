package com.google.android.exoplayer2.util;

import java.util.Formatter;

/**
 * Stand-in for ExoPlayer's Util (ExoPlayer is not served here): only getStringForTime, which the
 * crop screen uses to write times for ffmpeg.
 */
public final class Util {
    private Util() {
    }

    /** Formats a time in milliseconds as "mm:ss", or "h:mm:ss" from one hour, rounded to the second. */
    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        builder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}

/*
 * Runs the command only when subscribe is called, reports progress as -1 with ffmpeg's elapsed
 * time in microseconds, and never calls onCancel.
 */
package io.microshow.rxffmpeg;

import ffmpeg.FFmpegProcess;

/**
 * Stand-in for RxFFmpeg's entry point: runs the command's arguments through the ffmpeg process
 * when a subscriber subscribes.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommandRxJava(String[] arguments) {
        return new Command(arguments);
    }

    /** The command waiting for its subscriber. */
    public static class Command {
        private final String[] arguments;

        Command(String[] arguments) {
            this.arguments = arguments;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            new FFmpegProcess() {
                @Override
                protected void progress(long timeMs) {
                    subscriber.onProgress(-1, timeMs * 1000);
                }

                @Override
                protected void finished(int exitCode, String log) {
                    if (exitCode == 0) {
                        subscriber.onFinish();
                    } else {
                        subscriber.onError(log);
                    }
                }
            }.start(arguments);
        }
    }
}

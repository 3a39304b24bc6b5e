package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's subscriber: onFinish when ffmpeg exits 0, onError otherwise.
 */
public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}

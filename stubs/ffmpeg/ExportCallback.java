package ffmpeg;

/**
 * Stand-in for the FFmpeg library's callback of a string command: success when ffmpeg exits 0,
 * failure otherwise, and the progress as a share of the duration given to the executor.
 */
public interface ExportCallback {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}

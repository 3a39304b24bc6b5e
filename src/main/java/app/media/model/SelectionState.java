package app.media.model;

/**
 * The audio chosen for a video: its path and its length in milliseconds.
 */
public class SelectionState {
    public String path;
    public long duration;
}

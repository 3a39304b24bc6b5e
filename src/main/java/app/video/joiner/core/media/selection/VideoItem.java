package app.video.joiner.core.media.selection;

/**
 * One saved video as listed by VideoAlbumActivity.
 */
public class VideoItem {
    public long duration;
    public String path;
    public String title;
    public long dateTaken;
}

package app.media.model;

/**
 * A video on the device: its path, the name of its folder (bucket), and how many times it is
 * among the videos picked for joining.
 */
public class JoinerVideoItem {
    public String path;
    public String bucketName;
    public int selectionCount;
}

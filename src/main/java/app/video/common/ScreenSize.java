package app.video.common;

/**
 * The size of the screen in pixels, stored by the preview screen when it starts.
 */
public class ScreenSize {
    public static int width;
    public static int height;
}

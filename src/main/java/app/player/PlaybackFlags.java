/*
 * One static boolean, false until set, shared process-wide.
 */
package app.player;

public class PlaybackFlags {

    public static boolean handlerPosted;
}

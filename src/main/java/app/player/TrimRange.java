/*
 * Selected slice bounds in milliseconds, both 0 until set.
 */
package app.player;

public class TrimRange {
    public int start = 0;
    public int end = 0;
}

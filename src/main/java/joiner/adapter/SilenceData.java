package joiner.adapter;

/**
 * What the seek test plays and the times it records: one silent MP3 frame (MPEG-1 Layer III,
 * 32 kbit/s, 44100 Hz, mono: a 4-byte header, empty side info and zero padding, 104 bytes), the time
 * playback was seen to start, and the time it completed.
 */
public class SilenceData {
    public static final byte[] silenceFrame = new byte[104];
    public static volatile long startTime;
    public static volatile long completionTime;

    static {
        silenceFrame[0] = (byte) 0xFF;
        silenceFrame[1] = (byte) 0xFB;
        silenceFrame[2] = (byte) 0x10;
        silenceFrame[3] = (byte) 0xC4;
    }
}

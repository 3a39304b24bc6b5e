package joiner.adapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * An MP3 file read frame by frame: where each MPEG Layer III frame starts, how long it is and how
 * loud it is (the largest global gain of its granules), so that the song editor can draw its
 * waveform and copy a range of whole frames into a new file.
 */
public class SoundFileLoader {
    /** Told how much of the file is read; returning false stops the reading. */
    public interface ProgressListener {
        boolean onProgress(double frac);
    }

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    public File file;
    public int sampleRate;
    public int samplesPerFrame;
    private int numFrames;
    private int[] frameOffsets = new int[256];
    private int[] frameLengths = new int[256];
    private int[] frameGains = new int[256];

    /**
     * Reads the file at path, or returns null when its extension is not mp3 (or it has none).
     */
    public static SoundFileLoader create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        String[] components = file.getName().toLowerCase(Locale.ENGLISH).split("\\.");
        if (components.length < 2 || !components[components.length - 1].equals("mp3")) {
            return null;
        }
        SoundFileLoader loader = new SoundFileLoader();
        loader.read(file, listener);
        return loader;
    }

    private void read(File file, ProgressListener listener) throws IOException {
        this.file = file;
        byte[] data = new byte[(int) file.length()];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        int pos = 0;
        // An ID3v2 tag: a 10-byte header whose size is four 7-bit bytes.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
        }
        while (pos + 4 <= data.length) {
            int length = frameLength(data, pos);
            if (length <= 0 || pos + length > data.length) {
                pos++;
                continue;
            }
            // The Xing/Info frame that encoders put first holds only the file's summary.
            if (numFrames > 0 || !(contains(data, pos, length, "Xing") || contains(data, pos, length, "Info"))) {
                addFrame(pos, length, gain(data, pos));
            }
            pos += length;
            if (numFrames % 64 == 0 && listener != null && !listener.onProgress((double) pos / data.length)) {
                break;
            }
        }
        if (numFrames == 0) {
            throw new IOException("No MP3 frames in " + file);
        }
    }

    /** The length in bytes of the Layer III frame whose header is at pos, or 0 if none is there. */
    private int frameLength(byte[] data, int pos) {
        int header = (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
        int version = (header >> 19) & 3;
        int layer = (header >> 17) & 3;
        int bitrateIndex = (header >> 12) & 15;
        int rateIndex = (header >> 10) & 3;
        if ((header & 0xFFE00000) != 0xFFE00000 || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        // version 3 is MPEG-1; 2 is MPEG-2 and 0 MPEG-2.5, at a half and a quarter of the rate.
        int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        int padding = (header >> 9) & 1;
        if (numFrames == 0) {
            sampleRate = rate;
            samplesPerFrame = version == 3 ? 1152 : 576;
        } else if (rate != sampleRate) {
            return 0;
        }
        return (version == 3 ? 144 : 72) * bitrate / rate + padding;
    }

    /** The largest global gain in the side info of the frame at pos. */
    private int gain(byte[] data, int pos) {
        boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
        boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
        int channels = mono ? 1 : 2;
        int bit = (pos + ((data[pos + 1] & 1) == 0 ? 6 : 4)) * 8;
        // main_data_begin, private bits and scfsi come before the granules.
        bit += mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channels : 8 + channels;
        int max = 0;
        for (int granule = 0; granule < (mpeg1 ? 2 : 1) * channels; granule++) {
            // part2_3_length (12) and big_values (9), then global_gain (8).
            max = Math.max(max, bits(data, bit + 21, 8));
            bit += mpeg1 ? 59 : 63;
        }
        return max;
    }

    private static int bits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++, bit++) {
            value = value << 1 | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
        }
        return value;
    }

    private static boolean contains(byte[] data, int pos, int length, String tag) {
        for (int i = pos; i + 4 <= pos + length; i++) {
            if (data[i] == tag.charAt(0) && data[i + 1] == tag.charAt(1) && data[i + 2] == tag.charAt(2) && data[i + 3] == tag.charAt(3)) {
                return true;
            }
        }
        return false;
    }

    private void addFrame(int offset, int length, int gain) {
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLengths = Arrays.copyOf(frameLengths, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** Where frame number frame starts in the file, or the file's end past the last frame. */
    public int getFrameOffset(int frame) {
        return frame < numFrames ? frameOffsets[frame] : frameOffsets[numFrames - 1] + frameLengths[numFrames - 1];
    }

    /** Copies numFrames whole frames from startFrame on into outFile. */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        RandomAccessFile in = new RandomAccessFile(this.file, "r");
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            byte[] buffer = new byte[4096];
            for (int i = startFrame; i < startFrame + numFrames && i < this.numFrames; i++) {
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLengths[i]);
                out.write(buffer, 0, frameLengths[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

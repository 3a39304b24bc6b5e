/*
 * Draws a song's waveform as vertical bars, one pixel column per MP3 frame, for a screen that
 * picks part of the song. setSoundFile turns the loader's frame gains into bar heights;
 * setParameters and setPlayback move the selection, scroll and playback marks, and each redraws.
 * toPixels, toSeconds and toMillis convert between columns and time with the file's sample rate
 * and samples per frame, so they and maxPos need setSoundFile to have run.
 */
package app.video.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import joiner.adapter.SoundFileLoader;

/**
 * Draws the loudness of a song, one pixel per MP3 frame, from the scroll offset on: the selected
 * range between the start and end positions in one colour, the rest in another, a line each
 * second, and the playback position.
 */
public class WaveformView extends View {
    public SoundFileLoader soundFile;
    public float[] heights;
    public int startPos;
    public int endPos;
    public int offset;
    public int playbackPos = -1;
    public Paint selectedPaint = new Paint();
    public Paint unselectedPaint = new Paint();
    public Paint gridPaint = new Paint();
    public Paint playbackPaint = new Paint();

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        unselectedPaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
        gridPaint.setColor(Color.rgb(0x42, 0x42, 0x42));
        playbackPaint.setColor(Color.WHITE);
    }

    /** Scales each frame's gain to 0..1 between the song's quietest and loudest frames. */
    public void setSoundFile(SoundFileLoader soundFile) {
        this.soundFile = soundFile;
        int count = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        // Example: gains from 10 to 60 put a gain of 35 at 0.5. If every frame has the same gain
        // the range is zero and all bars are drawn at half height.
        int min = 255, max = 0;
        for (int i = 0; i < count; i++) {
            min = Math.min(min, gains[i]);
            max = Math.max(max, gains[i]);
        }
        this.heights = new float[count];
        for (int i = 0; i < count; i++) {
            this.heights[i] = max > min ? (float) (gains[i] - min) / (max - min) : 0.5f;
        }
        invalidate();
    }

    /** Line widths for the screen's density (pixels per dp). */
    public void applyDensity(float density) {
        playbackPaint.setStrokeWidth(2 * density);
        gridPaint.setStrokeWidth(density);
    }

    public int maxPos() {
        return this.heights.length;
    }

    public int toPixels(double seconds) {
        // Example: 44100 Hz with 1152 samples per frame gives about 38.3 columns a second, so 2 s
        // is 76.6, rounded to 77.
        return (int) (seconds * soundFile.sampleRate / soundFile.samplesPerFrame + 0.5d);
    }

    public double toSeconds(int pixels) {
        return (double) pixels * soundFile.samplesPerFrame / soundFile.sampleRate;
    }

    public int toMillis(int pixels) {
        return (int) (toSeconds(pixels) * 1000.0d + 0.5d);
    }

    public void setParameters(int startPos, int endPos, int offset) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.offset = offset;
        invalidate();
    }

    public void setPlayback(int pos) {
        this.playbackPos = pos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.heights == null) {
            return;
        }
        int height = getHeight();
        float center = height / 2f;
        // Walks the visible columns from the scroll offset, stopping at the view's right edge or
        // the last frame.
        for (int x = 0; x < getWidth() && this.offset + x < this.heights.length; x++) {
            int pos = this.offset + x;
            // A grid line goes where the whole second changes between this frame and the one
            // before.
            if (pos > 0 && (int) toSeconds(pos) != (int) toSeconds(pos - 1)) {
                canvas.drawLine(x, 0, x, height, gridPaint);
            }
            // The bar spreads up and down from the centre line, at least one pixel each way so
            // silent frames still show.
            float h = Math.max(1f, this.heights[pos] * center);
            // The selection covers startPos up to but not including endPos.
            canvas.drawLine(x, center - h, x, center + h, pos >= this.startPos && pos < this.endPos ? selectedPaint : unselectedPaint);
            // playbackPos starts at -1, which no column matches, so no playback line shows until
            // setPlayback gives one.
            if (pos == this.playbackPos) {
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
    }
}

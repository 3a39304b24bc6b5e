/*
 * Lets the user pick a start and end time in a video with two thumbs on a horizontal track.
 * setMaxValue sets the duration and puts the thumbs at both ends; positionOf maps milliseconds to
 * x for drawing and onTouchEvent maps x back to milliseconds, so the two stay inverse. The chosen
 * times are read with getLeftProgress and getRightProgress.
 */
package app.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Two thumbs over the video's duration; the progress of each is in milliseconds. A touch takes the
 * nearer thumb, which stays between the start and the other thumb.
 */
public class RangeSlider extends View {
    private final Paint trackPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder timeBuilder = new StringBuilder();
    private final Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    private final float thumbRadius;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    private boolean leftPressed;

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        this.thumbRadius = 10 * density;
        this.trackPaint.setColor(Color.GRAY);
        this.trackPaint.setStrokeWidth(4 * density);
        this.rangePaint.setColor(Color.WHITE);
        this.rangePaint.setStrokeWidth(4 * density);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(12 * density);
    }

    /** The video's duration in milliseconds; the thumbs go to its start and end. */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        this.leftProgress = 0;
        this.rightProgress = maxValue;
        invalidate();
    }

    public int getLeftProgress() {
        return this.leftProgress;
    }

    public int getRightProgress() {
        return this.rightProgress;
    }

    /**
     * The track is inset by a thumb radius on each side so the end thumbs are drawn whole.
     */
    private float trackWidth() {
        return getWidth() - 2 * this.thumbRadius;
    }

    private float positionOf(int progress) {
        // Example: a 320 px view with a 30 px radius has a 260 px track; with a 10000 ms duration,
        // 5000 ms lands at 30 + 130 = 160. With no duration both thumbs sit at the track's start.
        return this.maxValue == 0 ? this.thumbRadius : this.thumbRadius + trackWidth() * progress / this.maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track runs one radius above the bottom so the thumbs touch it; the times are drawn
        // above, the start at the left edge and the end right-aligned.
        float y = getHeight() - this.thumbRadius;
        float left = positionOf(this.leftProgress);
        float right = positionOf(this.rightProgress);
        canvas.drawLine(this.thumbRadius, y, getWidth() - this.thumbRadius, y, this.trackPaint);
        canvas.drawLine(left, y, right, y, this.rangePaint);
        canvas.drawCircle(left, y, this.thumbRadius, this.rangePaint);
        canvas.drawCircle(right, y, this.thumbRadius, this.rangePaint);
        float textY = y - 2 * this.thumbRadius;
        // ExoPlayer's Util formats the milliseconds as time text, reusing the one builder and
        // formatter on every draw.
        canvas.drawText(Util.getStringForTime(this.timeBuilder, this.timeFormatter, this.leftProgress), 0, textY,
                this.textPaint);
        String end = Util.getStringForTime(this.timeBuilder, this.timeFormatter, this.rightProgress);
        canvas.drawText(end, getWidth() - this.textPaint.measureText(end), textY, this.textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a duration or room for a track there is nothing to drag, and returning false
        // lets the gesture go elsewhere.
        if (this.maxValue == 0 || trackWidth() <= 0) {
            return false;
        }
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb is chosen once on the down and kept for the rest of the gesture; a tie, as
            // when the thumbs overlap, goes to the left one.
            this.leftPressed = Math.abs(x - positionOf(this.leftProgress)) <= Math.abs(x - positionOf(this.rightProgress));
        }
        // Inverse of positionOf: x 160 on the 260 px track above gives 5000 ms. A touch past
        // either end gives a value below 0 or above the duration, which the clamps below cut back.
        int progress = Math.round((x - this.thumbRadius) * this.maxValue / trackWidth());
        if (this.leftPressed) {
            // Each thumb stays between 0 or the duration and the other thumb, so left never passes
            // right.
            this.leftProgress = Math.max(0, Math.min(progress, this.rightProgress));
        } else {
            this.rightProgress = Math.min(this.maxValue, Math.max(progress, this.leftProgress));
        }
        invalidate();
        return true;
    }
}

/*
 * Draws a track with two thumbs whose values run from 0 to maxValue and lets a touch drag the
 * nearer thumb. toX and toValue map values to x and back over the width left after padding and one
 * thumb radius at each end. setLeftProgress and setRightProgress keep the thumbs at least
 * progressMinDiff apart and report every change to the listener. The preview drives a yellow
 * marker through startPlayProgress, updatePlaybackProgress and resetPlaybackProgress.
 */
package xvideo.videoconvertor.videoeditor.allformat.SlowFastVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb range bar over a video's milliseconds. Thumb 1 is the left bound and thumb 2 the right
 * one; dragging either reports the new range. While a preview plays, a marker shows the playback
 * position and the slice is blocked.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    private static final int SELECT_NONE = 0;
    private static final int SELECT_LEFT = 1;
    private static final int SELECT_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels. It also sets the line stroke width, the measured height and the inset at
     * each end of the track.
     */
    private final float thumbRadius;
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress;
    /**
     * The smallest distance allowed between the thumbs; 0 lets them meet.
     */
    private int progressMinDiff;
    private int selectedThumb = SELECT_NONE;
    private boolean sliceBlocked;
    private boolean showPlayProgress;
    private int playProgress;

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        // Thumbs already set are not clamped again to the new maximum.
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int progress) {
        // Both progresses start at 0, so the right thumb must be set first or the left one is
        // pinned to 0. With max 10000, right 6000 and minDiff 1000, a request of 5500 becomes 5000
        // and -20 becomes 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        notifyRange();
    }

    public void setRightProgress(int progress) {
        // With left 2000, minDiff 1000 and max 10000, a request of 2500 becomes 3000 and 12000
        // becomes 10000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        notifyRange();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /** 1 while the left thumb is dragged, 2 while the right one is, else 0. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    /** Shows the playback marker at the given position and blocks the slice while playing. */
    public void startPlayProgress(int position) {
        sliceBlocked = true;
        showPlayProgress = true;
        playProgress = position;
        invalidate();
    }

    public void stopPlayProgress() {
        showPlayProgress = false;
        invalidate();
    }

    public void updatePlaybackProgress(int position) {
        playProgress = position;
        invalidate();
    }

    public void resetPlaybackProgress() {
        showPlayProgress = false;
        // Hidden and parked on the left thumb.
        playProgress = leftProgress;
        invalidate();
    }

    /**
     * Runs for every set call, including calls from code, not only for drags.
     */
    private void notifyRange() {
        invalidate();
        if (listener != null) {
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // With width 300 px, no padding and a radius of 20, the track is 260 px, so value 2500 of
        // 10000 lands at 20 + 65 = 85. A maxValue of 0 puts every value at the left end.
        return getPaddingLeft() + thumbRadius + (maxValue > 0 ? width * value / maxValue : 0);
    }

    private int toValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Width can be zero or less before layout, when the value defaults to 0.
        if (width <= 0) {
            return 0;
        }
        float share = (x - getPaddingLeft() - thumbRadius) / width;
        // The inverse of toX, clamped to the track. With the numbers above, x 85 gives a share of
        // 0.25 and a value of 2500; any x past the end gives maxValue.
        return Math.round(Math.max(0f, Math.min(1f, share)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Declining ACTION_DOWN means the view gets no more events from that gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - toX(leftProgress));
                float toRight = Math.abs(event.getX() - toX(rightProgress));
                // On a tie the left thumb is picked first.
                selectedThumb = toLeft <= toRight ? SELECT_LEFT : SELECT_RIGHT;
                // A tap beyond the right thumb moves the right one even when both thumbs meet.
                if (toLeft == toRight && event.getX() > toX(rightProgress)) {
                    selectedThumb = SELECT_RIGHT;
                }
                // Down only picks a thumb; values change only on move, so a tap alone moves
                // nothing.
                return true;
            case MotionEvent.ACTION_MOVE:
                int value = toValue(event.getX());
                if (selectedThumb == SELECT_LEFT) {
                    setLeftProgress(value);
                } else if (selectedThumb == SELECT_RIGHT) {
                    setRightProgress(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // getSelectedThumb reports 0 after release.
                selectedThumb = SELECT_NONE;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Four thumb radii of height leave room for the marker, which reaches two radii above and
        // below the centre line.
        int height = resolveSize((int) (4 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        // Gray covers the full track and red covers the chosen slice; the thumbs are drawn last so
        // they sit on top of the line ends.
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (showPlayProgress) {
            float x = toX(playProgress);
            paint.setColor(Color.YELLOW);
            canvas.drawLine(x, y - 2 * thumbRadius, x, y + 2 * thumbRadius, paint);
        }
    }
}

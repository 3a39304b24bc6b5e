/*
 * Lets the user drag a crop box over a video and reports it in video pixels. The view fits the
 * video's size into its own to get bounds, and any later resize rescales the box so it stays on
 * the same part of the video. A down picks a handle in pressedHandle, then each move goes through
 * drag to moveBox, plain edge clamping, dragCorner or dragSide, depending on the handle and on
 * whether the ratio is locked. The box lives in the static CropEdge positions, so every CropView
 * shares one box, and getCropRect needs bounds set by setVideoSize and a layout first.
 */
package app.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.util.AspectRatioUtil;

import app.crop.edge.CropEdge;
import app.crop.edge.EdgePair;

/**
 * The crop box drawn over the video. Its edges are the CropEdge positions, in view pixels inside
 * the rectangle where the video is shown (fitted and centred like the VideoView under it). A
 * pressed handle is an EdgePair: a corner holds its horizontal and its vertical edge, a side holds
 * one edge and null, and the inside of the box holds two nulls and moves the whole box.
 */
public class CropView extends View {
    /**
     * The rectangle the video fills, in view pixels; empty until both the view and the video have
     * a size, and while empty nothing is drawn and the box is not reset.
     */
    private final Rect bounds = new Rect();
    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * How far from an edge, in pixels, a touch still grabs it: 24 dp, so 72 px on a density-3
     * screen.
     */
    private final float handleRadius;
    private final float snapRadius;
    private int videoWidth;
    private int videoHeight;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * The handle held by the current gesture, or null when none is.
     */
    private EdgePair pressed;
    private float touchOffsetX;
    private float touchOffsetY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        this.handleRadius = 24 * density;
        this.snapRadius = 3 * density;
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2 * density);
        this.shadePaint.setColor(0xAA000000);
    }

    /** The video's size in pixels, as it is shown (after rotation). */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        // Emptying bounds makes updateBounds treat this as a first layout and make a fresh box for
        // the new video instead of rescaling the old one; if the view has no size yet,
        // onSizeChanged does this later.
        this.bounds.setEmpty();
        updateBounds(getWidth(), getHeight());
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /** Puts the box back on the whole video, or on the largest centred box of the locked ratio. */
    public void resetCropBox() {
        if (this.bounds.isEmpty()) {
            return;
        }
        float width = this.bounds.width();
        float height = this.bounds.height();
        if (this.fixedAspectRatio) {
            float ratio = aspectRatio();
            // Example: bounds 1000 by 500 with a 1:1 lock have ratio 2, wider than 1, so the width
            // becomes 500 and the box is a centred 500 by 500 square.
            if (AspectRatioUtil.calculateAspectRatio(this.bounds) > ratio) {
                width = AspectRatioUtil.calculateWidth(0, height, ratio);
            } else {
                height = AspectRatioUtil.calculateHeight(0, width, ratio);
            }
        }
        CropEdge.LEFT.position = this.bounds.exactCenterX() - width / 2;
        CropEdge.RIGHT.position = this.bounds.exactCenterX() + width / 2;
        CropEdge.TOP.position = this.bounds.exactCenterY() - height / 2;
        CropEdge.BOTTOM.position = this.bounds.exactCenterY() + height / 2;
        invalidate();
    }

    /** The box in video pixels. */
    public Rect getCropRect() {
        // Video pixels per view pixel on each axis. Example: a 1920-wide video shown 1080 wide
        // gives 1.78, so a left edge 540 px right of bounds.left maps to x 960.
        float scaleX = (float) this.videoWidth / this.bounds.width();
        float scaleY = (float) this.videoHeight / this.bounds.height();
        int left = Math.round((CropEdge.LEFT.position - this.bounds.left) * scaleX);
        int top = Math.round((CropEdge.TOP.position - this.bounds.top) * scaleY);
        int right = Math.round((CropEdge.RIGHT.position - this.bounds.left) * scaleX);
        int bottom = Math.round((CropEdge.BOTTOM.position - this.bounds.top) * scaleY);
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    private void updateBounds(int viewWidth, int viewHeight) {
        // Without both sizes no scale can be worked out; the call that later supplies the missing
        // size runs this again.
        if (viewWidth == 0 || viewHeight == 0 || this.videoWidth == 0 || this.videoHeight == 0) {
            return;
        }
        // Fits the video inside the view without cutting it. Example: a 1080 by 1500 view and a
        // 1920 by 1080 video give scale min(0.5625, 1.39) = 0.5625, a 1080 by 608 picture, and
        // bounds (0, 446, 1080, 1054).
        float scale = Math.min((float) viewWidth / this.videoWidth, (float) viewHeight / this.videoHeight);
        int width = Math.round(this.videoWidth * scale);
        int height = Math.round(this.videoHeight * scale);
        Rect old = new Rect(this.bounds);
        this.bounds.set((viewWidth - width) / 2, (viewHeight - height) / 2, (viewWidth + width) / 2,
                (viewHeight + height) / 2);
        // First bounds for this video: there is no earlier box to carry over, so a fresh one is
        // made.
        if (old.isEmpty()) {
            resetCropBox();
            return;
        }
        // The view was resized (e.g. the panel below changed): the box keeps its place on the video.
        float scaleX = (float) this.bounds.width() / old.width();
        // Each edge keeps its fraction of the way across the picture: a left edge a quarter of the
        // way across the old bounds ends a quarter of the way across the new ones.
        float scaleY = (float) this.bounds.height() / old.height();
        CropEdge.LEFT.position = this.bounds.left + (CropEdge.LEFT.position - old.left) * scaleX;
        CropEdge.RIGHT.position = this.bounds.left + (CropEdge.RIGHT.position - old.left) * scaleX;
        CropEdge.TOP.position = this.bounds.top + (CropEdge.TOP.position - old.top) * scaleY;
        CropEdge.BOTTOM.position = this.bounds.top + (CropEdge.BOTTOM.position - old.top) * scaleY;
    }

    private float aspectRatio() {
        return (float) this.aspectRatioX / this.aspectRatioY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bounds.isEmpty()) {
            return;
        }
        float left = CropEdge.LEFT.position;
        float top = CropEdge.TOP.position;
        float right = CropEdge.RIGHT.position;
        float bottom = CropEdge.BOTTOM.position;
        // Shades the video outside the box with full-width strips above and below it and strips
        // left and right of it between its top and bottom, so no area is shaded twice; the outline
        // comes last.
        canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.right, top, this.shadePaint);
        canvas.drawRect(this.bounds.left, bottom, this.bounds.right, this.bounds.bottom, this.shadePaint);
        canvas.drawRect(this.bounds.left, top, left, bottom, this.shadePaint);
        canvas.drawRect(right, top, this.bounds.right, bottom, this.shadePaint);
        canvas.drawRect(left, top, right, bottom, this.borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pressed = pressedHandle(x, y);
                // Returning false on a down away from every handle leaves the gesture to other
                // views, and this view gets no moves for it.
                if (this.pressed == null) {
                    return false;
                }
                // The offset keeps the grabbed edge (or the box centre) where it is, not under
                // the finger.
                this.touchOffsetX = handleX() - x;
                this.touchOffsetY = handleY() - y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.pressed != null) {
                    drag(x + this.touchOffsetX, y + this.touchOffsetY);
                    invalidate();
                }
                return true;
            // Up, cancel and any other action end the drag.
            default:
                this.pressed = null;
                return true;
        }
    }

    private EdgePair pressedHandle(float x, float y) {
        // Left is tested before right and top before bottom, so when the box is narrower than two
        // handle radii a touch near both vertical edges takes the left one.
        CropEdge vertical = near(x, CropEdge.LEFT) ? CropEdge.LEFT : near(x, CropEdge.RIGHT) ? CropEdge.RIGHT : null;
        CropEdge horizontal = near(y, CropEdge.TOP) ? CropEdge.TOP : near(y, CropEdge.BOTTOM) ? CropEdge.BOTTOM : null;
        boolean inX = x > CropEdge.LEFT.position && x < CropEdge.RIGHT.position;
        boolean inY = y > CropEdge.TOP.position && y < CropEdge.BOTTOM.position;
        // A corner needs only to be near a vertical and a horizontal edge; a side must also fall
        // within the box's span along it; the inside moves the whole box; anything else is no
        // handle. Corner pairs are stored horizontal edge first.
        if (vertical != null && horizontal != null) {
            return new EdgePair(horizontal, vertical);
        } else if (horizontal != null && inX) {
            return new EdgePair(horizontal, null);
        } else if (vertical != null && inY) {
            return new EdgePair(vertical, null);
        } else if (inX && inY) {
            return new EdgePair(null, null);
        }
        return null;
    }

    private boolean near(float coordinate, CropEdge edge) {
        return Math.abs(coordinate - edge.position) <= this.handleRadius;
    }

    private float handleX() {
        if (this.pressed.first == null) {
            return (CropEdge.LEFT.position + CropEdge.RIGHT.position) / 2;
        }
        // For a corner or a vertical side this finds the vertical edge; a horizontal side has none
        // and 0 is used.
        CropEdge vertical = isVertical(this.pressed.first) ? this.pressed.first : this.pressed.second;
        return vertical == null ? 0 : vertical.position;
    }

    private float handleY() {
        if (this.pressed.first == null) {
            return (CropEdge.TOP.position + CropEdge.BOTTOM.position) / 2;
        }
        // first is the horizontal edge for corners and horizontal sides; a vertical side has none
        // and 0 is used.
        return isVertical(this.pressed.first) ? 0 : this.pressed.first.position;
    }

    private static boolean isVertical(CropEdge edge) {
        return edge == CropEdge.LEFT || edge == CropEdge.RIGHT;
    }

    private void drag(float x, float y) {
        CropEdge first = this.pressed.first;
        CropEdge second = this.pressed.second;
        if (first == null) {
            moveBox(x, y);
        } else if (!this.fixedAspectRatio) {
            first.clampToLimit(x, y, this.bounds, this.snapRadius, 1f);
            if (second != null) {
                second.clampToLimit(x, y, this.bounds, this.snapRadius, 1f);
            }
        } else if (second != null) {
            dragCorner(first, second, x, y, aspectRatio());
        } else {
            dragSide(first, x, y, aspectRatio());
        }
    }

    /** Moves the box with its centre on the point, then puts it back inside the video. */
    private void moveBox(float x, float y) {
        // The shift that brings the box centre to the point; all four edges take it, so the size
        // is unchanged.
        float offsetX = x - (CropEdge.LEFT.position + CropEdge.RIGHT.position) / 2;
        float offsetY = y - (CropEdge.TOP.position + CropEdge.BOTTOM.position) / 2;
        CropEdge.LEFT.move(offsetX);
        CropEdge.RIGHT.move(offsetX);
        CropEdge.TOP.move(offsetY);
        CropEdge.BOTTOM.move(offsetY);
        // Each axis is checked on its own; keepInside snaps the edge near the bounds and moves the
        // opposite edge by the value snapToEdge returns.
        keepInside(CropEdge.LEFT, CropEdge.RIGHT);
        keepInside(CropEdge.TOP, CropEdge.BOTTOM);
    }

    private void keepInside(CropEdge low, CropEdge high) {
        if (low.isNearEdge(this.bounds, this.snapRadius)) {
            high.move(low.snapToEdge(this.bounds));
        } else if (high.isNearEdge(this.bounds, this.snapRadius)) {
            low.move(high.snapToEdge(this.bounds));
        }
    }

    /**
     * With a locked ratio the corner follows the point on the edge that gives the box the larger
     * ratio change; the other edge is worked out from the ratio.
     */
    private void dragCorner(CropEdge horizontal, CropEdge vertical, float x, float y, float ratio) {
        float left = vertical == CropEdge.LEFT ? x : CropEdge.LEFT.position;
        float top = horizontal == CropEdge.TOP ? y : CropEdge.TOP.position;
        float right = vertical == CropEdge.RIGHT ? x : CropEdge.RIGHT.position;
        float bottom = horizontal == CropEdge.BOTTOM ? y : CropEdge.BOTTOM.position;
        // Example with ratio 1: the bottom-right corner of a 100 by 100 box at the origin dragged
        // to (150, 120) gives 150 by 120, ratio 1.25, so the right edge leads and the bottom edge
        // is set from the ratio.
        EdgePair active = AspectRatioUtil.calculateAspectRatio(left, top, right, bottom) > ratio
                ? new EdgePair(vertical, horizontal) : new EdgePair(horizontal, vertical);
        active.first.clampToLimit(x, y, this.bounds, this.snapRadius, ratio);
        active.second.interpolate(ratio);
        // If the edge set from the ratio reaches the bounds it is snapped there and the leading
        // edge is worked out again from the ratio.
        if (active.second.isNearEdge(this.bounds, this.snapRadius)) {
            active.second.snapToEdge(this.bounds);
            active.first.interpolate(ratio);
        }
    }

    /** With a locked ratio a side drags the two edges across it evenly to keep the ratio. */
    private void dragSide(CropEdge edge, float x, float y, float ratio) {
        edge.clampToLimit(x, y, this.bounds, this.snapRadius, ratio);
        // low and high are the two edges across the dragged side: top and bottom for left or
        // right, left and right for top or bottom.
        CropEdge low = isVertical(edge) ? CropEdge.TOP : CropEdge.LEFT;
        CropEdge high = isVertical(edge) ? CropEdge.BOTTOM : CropEdge.RIGHT;
        float span = isVertical(edge)
                ? AspectRatioUtil.calculateHeight(CropEdge.LEFT.position, CropEdge.RIGHT.position, ratio)
                : AspectRatioUtil.calculateWidth(CropEdge.TOP.position, CropEdge.BOTTOM.position, ratio);
        // Half the change goes to each cross edge. Example: ratio 1, a 100 by 100 box whose right
        // edge is dragged out to 160 wide needs a span of 160, so half is 30, the top moves up 30
        // and the bottom down 30.
        float half = (span - (high.position - low.position)) / 2;
        low.move(-half);
        high.move(half);
        // A cross edge near the bounds is snapped there and the other cross edge is moved by the
        // negated value snapToEdge returns, then the dragged edge is set again from the ratio;
        // this is skipped when wouldCrossLimit is true.
        for (CropEdge side : new CropEdge[]{low, high}) {
            CropEdge other = side == low ? high : low;
            if (side.isNearEdge(this.bounds, this.snapRadius) && !edge.wouldCrossLimit(side, this.bounds, ratio)) {
                other.move(-side.snapToEdge(this.bounds));
                edge.interpolate(ratio);
            }
        }
    }
}

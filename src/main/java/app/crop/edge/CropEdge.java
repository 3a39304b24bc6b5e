package app.crop.edge;

import android.graphics.Rect;

import com.edmodo.cropper.util.AspectRatioUtil;

/**
 * Enum representing the four edges of a crop rectangle.
 *
 * Each enum value stores a `position` (the coordinate of that edge).
 *
 * Methods here encapsulate behaviors such as recomputing an edge to keep
 * the aspect ratio, clamping to limits, detecting near-edge proximity,
 * moving, and snapping to view bounds.
 */
public enum CropEdge {
    /** Left edge of the crop rectangle (vertical). */
    LEFT(),
    /** Top edge of the crop rectangle (horizontal). */
    TOP(),
    /** Right edge of the crop rectangle (vertical). */
    RIGHT(),
    /** Bottom edge of the crop rectangle (horizontal). */
    BOTTOM();

    /** Current coordinate value for this edge. */
    public float position;

    /**
     * Each constant is a single process-wide instance, so position is shared state: every crop
     * rectangle built on CropEdge reads and writes the same four values.
     */
    CropEdge() {
    }

    /**
     * Recompute this edge's position from the other three edges so the
     * rectangle keeps the given aspect ratio.
     *
     * @param aspectRatio the width:height ratio to maintain.
     */
    public void interpolate(float aspectRatio) {
        // Only the other three edges are passed to AspectRatioUtil, so this edge's old value has no effect.
        float left = LEFT.position;
        float top = TOP.position;
        float right = RIGHT.position;
        float bottom = BOTTOM.position;

        switch (this) {
            case LEFT:
                this.position = AspectRatioUtil.calculateLeft(top, right, bottom, aspectRatio);
                break;
            case TOP:
                this.position = AspectRatioUtil.calculateTop(left, right, bottom, aspectRatio);
                break;
            case RIGHT:
                this.position = AspectRatioUtil.calculateRight(left, top, bottom, aspectRatio);
                break;
            case BOTTOM:
                this.position = AspectRatioUtil.calculateBottom(left, top, right, aspectRatio);
                break;
        }
    }

    /**
     * Move this edge towards the given touch point, snapping it to the view
     * bounds when close enough and keeping at least 40 between this edge and
     * the opposite one, also after applying the aspect ratio.
     *
     * @param x touch X coordinate.
     * @param y touch Y coordinate.
     * @param bounds the view bounds used for clamping.
     * @param snapRadius distance within which the edge snaps to the bounds.
     * @param aspectRatio aspect ratio used for the minimum size check.
     */
    public void clampToLimit(float x, float y, Rect bounds, float snapRadius, float aspectRatio) {
        float result;

        // A touch within snapRadius of the bound, or past it, snaps the edge to the bound
        // with no size check.
        switch (this) {
            case LEFT: {
                result = bounds.left;
                if (!(x - result < snapRadius)) {
                    // Otherwise the edge follows the touch but stays at least 40 left of RIGHT,
                    // and width divided by the ratio stays at least 40. Example: RIGHT 300, ratio
                    // 2, touch 250 gives 25, so the edge stops at 300 - 80 = 220.
                    float minByMinWidth = RIGHT.position - 40.0F;
                    float limitByMinWidth = x >= minByMinWidth ? minByMinWidth : Float.POSITIVE_INFINITY;
                    float right = RIGHT.position;
                    result = Math.min(x, Math.min(limitByMinWidth,
                            (right - x) / aspectRatio <= 40.0F ? right - aspectRatio * 40.0F : Float.POSITIVE_INFINITY));
                }
                break;
            }
            case TOP: {
                result = bounds.top;
                if (!(y - result < snapRadius)) {
                    // Height times the ratio is kept at least 40. Example: BOTTOM 400, ratio 0.5,
                    // touch 350 gives 25, so the edge stops at 400 - 80 = 320.
                    float minByMinHeight = BOTTOM.position - 40.0F;
                    float limitByMinHeight = y >= minByMinHeight ? minByMinHeight : Float.POSITIVE_INFINITY;
                    float bottom = BOTTOM.position;
                    result = Math.min(y, Math.min(limitByMinHeight,
                            (bottom - y) * aspectRatio <= 40.0F ? bottom - 40.0F / aspectRatio : Float.POSITIVE_INFINITY));
                }
                break;
            }
            case RIGHT: {
                result = bounds.right;
                if (!(result - x < snapRadius)) {
                    // Mirror of LEFT: Math.max keeps the edge at least 40, and at least ratio
                    // times 40, right of LEFT.
                    float maxByMinWidth = LEFT.position + 40.0F;
                    float limitByMinWidth = x <= maxByMinWidth ? maxByMinWidth : Float.NEGATIVE_INFINITY;
                    float left = LEFT.position;
                    result = Math.max(x, Math.max(limitByMinWidth,
                            (x - left) / aspectRatio <= 40.0F ? aspectRatio * 40.0F + left : Float.NEGATIVE_INFINITY));
                }
                break;
            }
            case BOTTOM: {
                result = bounds.bottom;
                if (!(result - y < snapRadius)) {
                    // Mirror of TOP: the edge stays at least 40, and at least 40 divided by the
                    // ratio, below TOP.
                    float maxByMinHeight = TOP.position + 40.0F;
                    float limitByMinHeight = y <= maxByMinHeight ? maxByMinHeight : Float.NEGATIVE_INFINITY;
                    float top = TOP.position;
                    result = Math.max(y, Math.max(
                            (y - top) * aspectRatio <= 40.0F ? 40.0F / aspectRatio + top : Float.NEGATIVE_INFINITY,
                            limitByMinHeight));
                }
                break;
            }
            default:
                return;
        }

        position = result;
    }

    /**
     * Check whether snapping `edge` to the bounds and recomputing this edge
     * for the aspect ratio would put the rectangle outside the bounds.
     *
     * @param edge the edge being simulated.
     * @param bounds the allowed bounds.
     * @param aspectRatio the requested aspect ratio.
     * @return true if the simulation would cross a limit or cannot be simulated; false otherwise.
     */
    public boolean wouldCrossLimit(CropEdge edge, Rect bounds, float aspectRatio) {
        float oldPos = edge.position;

        float newPos;
        switch (edge) {
            case LEFT:
                newPos = bounds.left;
                break;
            case TOP:
                newPos = bounds.top;
                break;
            case RIGHT:
                newPos = bounds.right;
                break;
            case BOTTOM:
                newPos = bounds.bottom;
                break;
            default:
                newPos = oldPos;
        }

        // The simulation moves edge to its bound and the edge opposite it the same distance the
        // other way, so the span grows on both sides. Example: TOP 100, BOTTOM 300, bounds.top 40
        // gives offset -60, top 40, bottom 360.
        float offset = newPos - oldPos;

        float left;
        float top;
        float right;
        float bottom;

        // Only an edge perpendicular to this one can be simulated; a parallel edge, or this edge
        // itself, returns true.
        switch (this) {
            case LEFT:
                if (edge.equals(TOP)) {
                    top = bounds.top;
                    bottom = BOTTOM.position - offset;
                } else if (edge.equals(BOTTOM)) {
                    bottom = bounds.bottom;
                    top = TOP.position - offset;
                } else {
                    return true;
                }
                right = RIGHT.position;
                left = AspectRatioUtil.calculateLeft(top, right, bottom, aspectRatio);
                break;
            case TOP:
                if (edge.equals(LEFT)) {
                    left = bounds.left;
                    right = RIGHT.position - offset;
                } else if (edge.equals(RIGHT)) {
                    right = bounds.right;
                    left = LEFT.position - offset;
                } else {
                    return true;
                }
                bottom = BOTTOM.position;
                top = AspectRatioUtil.calculateTop(left, right, bottom, aspectRatio);
                break;
            case RIGHT:
                if (edge.equals(TOP)) {
                    top = bounds.top;
                    bottom = BOTTOM.position - offset;
                } else if (edge.equals(BOTTOM)) {
                    bottom = bounds.bottom;
                    top = TOP.position - offset;
                } else {
                    return true;
                }
                left = LEFT.position;
                right = AspectRatioUtil.calculateRight(left, top, bottom, aspectRatio);
                break;
            case BOTTOM:
                if (edge.equals(LEFT)) {
                    left = bounds.left;
                    right = RIGHT.position - offset;
                } else if (edge.equals(RIGHT)) {
                    right = bounds.right;
                    left = LEFT.position - offset;
                } else {
                    return true;
                }
                top = TOP.position;
                bottom = AspectRatioUtil.calculateBottom(left, top, right, aspectRatio);
                break;
            default:
                return true;
        }

        return isOutsideRect(top, left, bottom, right, bounds);
    }

    /**
     * Strict comparisons, so a rectangle lying exactly on a bound counts as inside.
     */
    public final boolean isOutsideRect(float top, float left, float bottom, float right,
                                       Rect bounds) {
        return top < bounds.top || left < bounds.left || bottom > bounds.bottom || right > bounds.right;
    }

    /**
     * Distance is measured inward from the bound with strict less-than; a position past the bound
     * gives a negative distance and counts as near.
     */
    public boolean isNearEdge(Rect viewRect, float drag_target_distance) {
        boolean isNearEdge = false;
        switch (this) {
            case LEFT:
                isNearEdge = position - viewRect.left < drag_target_distance;
                break;
            case TOP:
                isNearEdge = position - viewRect.top < drag_target_distance;
                break;
            case RIGHT:
                isNearEdge = viewRect.right - position < drag_target_distance;
                break;
            case BOTTOM:
                isNearEdge = viewRect.bottom - position < drag_target_distance;
                break;
        }
        return isNearEdge;
    }

    // Move edge in x or y direction
    public void move(float value) {
        // Adds without clamping, so the edge may pass the bounds or its opposite edge.
        position += value;
    }

    /**
     * Returns the signed distance moved. Example: LEFT at 30 with view left 0 moves to 0 and
     * returns -30.
     */
    public float snapToEdge(Rect viewRect) {
        float oldPosition = position;

        switch (this) {
            case LEFT:
                position = viewRect.left;
                break;
            case TOP:
                position = viewRect.top;
                break;
            case RIGHT:
                position = viewRect.right;
                break;
            case BOTTOM:
                position = viewRect.bottom;
        }

        return position - oldPosition;
    }
}

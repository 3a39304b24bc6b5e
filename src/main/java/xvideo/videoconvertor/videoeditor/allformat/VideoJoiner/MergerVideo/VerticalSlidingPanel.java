/*
 * slideOffset is the panel's only position: slideTo and drags set it, requestLayout follows, and
 * onLayout places the panel's top at range() times one minus the offset. onInterceptTouchEvent
 * records each down point and decides when to take a gesture from the children, while onTouchEvent
 * moves the panel and settles it at an end. slideState changes, and listeners hear of it, only
 * when slideTo reaches exactly 0 or 1. onMeasure and onLayout read children 0 and 1 and need both.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the first is the main content, the second a panel that slides up over
 * it. Collapsed, only the panel's drag view shows at the bottom; expanded, the panel covers the
 * whole layout. A tap on the drag view opens or closes the panel; a drag on it moves the panel,
 * which settles at the nearer end when the finger lifts.
 */
public class VerticalSlidingPanel extends ViewGroup {

    public enum SlideState {EXPANDED, COLLAPSED}

    public interface PanelSlideListener {
        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    /**
     * Changes only when slideTo lands exactly on an end; a drag in between leaves the last end
     * reached.
     */
    public SlideState slideState = SlideState.COLLAPSED;
    /** 0 collapsed, 1 expanded. */
    public float slideOffset;
    public View dragView;
    /** When true the drag view's children get their touches, and the panel takes only drags. */
    public boolean enableDragViewTouchEvents;
    public PanelSlideListener panelSlideListener;

    /**
     * Distance in pixels a finger must move before a touch counts as a drag.
     */
    public final int touchSlop;
    public float downY;
    /**
     * slideOffset at the down event; a drag's movement is added to it.
     */
    public float downOffset;
    public boolean dragging;
    /**
     * Whether the current gesture began on the drag view; only such gestures move the panel.
     */
    public boolean touchOnDragView;

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragView(View view) {
        dragView = view;
        // This fires when the drag view itself gets the tap; when the panel intercepts the
        // gesture, onTouchEvent's ACTION_UP toggles instead.
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void toggle() {
        slideTo(slideState == SlideState.EXPANDED ? 0f : 1f);
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        enableDragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** Moves the panel to the offset (0 collapsed, 1 expanded) and reports the end it reached. */
    public boolean slideTo(float offset) {
        // Clamped first, so slideTo(1.4f) expands fully and the exact 0f and 1f checks below can
        // match.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
        View panel = getChildAt(1);
        if (slideOffset == 1f && slideState != SlideState.EXPANDED) {
            slideState = SlideState.EXPANDED;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelExpanded(panel);
            }
        } else if (slideOffset == 0f && slideState != SlideState.COLLAPSED) {
            slideState = SlideState.COLLAPSED;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelCollapsed(panel);
            }
        }
        return true;
    }

    public int peekHeight() {
        // Collapsed, the panel shows exactly the drag view's measured height; with no drag view
        // nothing peeks.
        return dragView != null ? dragView.getMeasuredHeight() : 0;
    }

    public int range() {
        // Distance the panel travels, at least 1 so onTouchEvent can divide by it: a 1000 px
        // layout with a 120 px drag view gives 880.
        return Math.max(1, getMeasuredHeight() - peekHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View panel = getChildAt(1);
        // The panel is as tall as the whole layout, so expanded it covers everything.
        panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The main content stops above the peeking drag view, so nothing of it hides behind the
        // collapsed panel.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - peekHeight()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        View panel = getChildAt(1);
        // The top is range() when collapsed and 0 when expanded: with range 880 and offset 0.25 it
        // is round(880 * 0.75) = 660.
        int top = Math.round(range() * (1f - slideOffset));
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    public boolean isOnDragView(MotionEvent event) {
        if (dragView == null) {
            return false;
        }
        // The drag view's bounds are moved into this layout's coordinates, which are the ones the
        // event's x and y use here.
        Rect rect = new Rect(0, 0, dragView.getWidth(), dragView.getHeight());
        offsetDescendantRectToMyCoords(dragView, rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchOnDragView = isOnDragView(event);
                downY = event.getY();
                downOffset = slideOffset;
                dragging = false;
                // Takes the gesture at once only when it starts on the drag view and that view's
                // children aren't meant to get touches; otherwise the children see it first.
                return touchOnDragView && !enableDragViewTouchEvents;
            case MotionEvent.ACTION_MOVE:
                // With children enabled, the panel takes the gesture back once the finger moves
                // more than touchSlop vertically; returning true sends the rest to onTouchEvent.
                if (touchOnDragView && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                return dragging;
            default:
                // Up, cancel and other actions stay with the children.
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // True keeps the rest of the gesture coming here only when it began on the drag view.
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has already noted where this touch went down.
                return touchOnDragView;
            case MotionEvent.ACTION_MOVE:
                if (!touchOnDragView) {
                    return false;
                }
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving up raises the offset by the distance over range(): down at y 800 from
                    // offset 0, a move to y 580 with range 880 gives 220/880 = 0.25; slideState
                    // and the listener wait for the lift.
                    slideOffset = Math.max(0f, Math.min(1f, downOffset + (downY - event.getY()) / range()));
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!touchOnDragView) {
                    return false;
                }
                if (dragging) {
                    // Past halfway it expands, otherwise it collapses; a touch that never went
                    // beyond touchSlop counts as a tap and toggles.
                    slideTo(slideOffset > 0.5f ? 1f : 0f);
                } else {
                    toggle();
                }
                dragging = false;
                return true;
            // A cancelled drag settles the same way, but a cancelled tap doesn't toggle.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    slideTo(slideOffset > 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }
}

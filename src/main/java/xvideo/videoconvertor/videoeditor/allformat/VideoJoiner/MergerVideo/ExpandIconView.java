/*
 * Draws a white chevron with rounded ends, point up, scaled to the view's current size.
 */
package xvideo.videoconvertor.videoeditor.allformat.VideoJoiner.MergerVideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow in the header of the sliding panel: a chevron pointing up, the way the panel opens.
 */
public class ExpandIconView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke, turned into pixels by the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Points are fractions of the width and height, so at any size the chevron spans 20% to
        // 80% across and 35% to 65% down.
        canvas.drawLine(w * 0.2f, h * 0.65f, w * 0.5f, h * 0.35f, paint);
        canvas.drawLine(w * 0.5f, h * 0.35f, w * 0.8f, h * 0.65f, paint);
    }
}

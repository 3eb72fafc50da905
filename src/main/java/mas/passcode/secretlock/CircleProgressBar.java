/*
 * Draws a ring whose arc grows with progress relative to max. The two setters store a value and
 * call invalidate, and onDraw then rebuilds the oval from the view's current size on every pass,
 * so a resized view needs no extra call.
 */
package mas.passcode.secretlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the download progress as an arc over a faint full circle.
 */
public class CircleProgressBar extends View {

    /**
     * Kept in the same units as max and never clamped: a progress above max gives a sweep of more
     * than 360 degrees.
     */
    float progress = 0;
    private int max = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = Utils.dpToPx(6, getResources());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.rgb(25, 118, 210));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view; a 6 dp stroke gives a 3 dp inset.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees is the top of the circle and the sweep runs clockwise: progress 25 with max
        // 100 sweeps 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / max, false, arcPaint);
    }
}

/*
 * Draws a grey rounded box with a blue tick inside. The overridden setAlpha fades only the tick
 * stroke and leaves the box and the view's own alpha alone. Sizes are fixed in dp, and the shape
 * of the tick scales with the view's height.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.livelock.util.DisplayUtil;

public class TickView extends View {
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private Path path = new Path();

    private float cornerRadiusX = DisplayUtil.dpToPx(5f);
    private float cornerRadiusY = DisplayUtil.dpToPx(5f);
    private float borderWidth = DisplayUtil.dpToPx(1f);
    private float tickWidth = DisplayUtil.dpToPx(2.5f);

    private float tickInset = DisplayUtil.dpToPx(4.5f);
    /**
     * Tick opacity from 0 to 1, set through setAlpha.
     */
    private float alphaFraction;
    private int tickColor = 0xFF3488EB;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(DisplayUtil.dpToPx(1f)));
    }

    @Override
    public void setAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        this.alphaFraction = alpha;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        paint.setAlpha(255);
        paint.setColor(0xFF888888);
        paint.setStrokeWidth(borderWidth);
        // Insetting the rect by the stroke width keeps the centred stroke inside the view.
        bounds.set(0 + borderWidth, 0 + borderWidth, width - borderWidth, height - borderWidth);
        canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

        // Scales the colour's alpha byte: 0xFF with a fraction of 0.5 gives round(127.5) = 128,
        // which replaces the top byte while the RGB bits stay the same.
        int alpha = Math.round(alphaFraction * (tickColor >>> 24));
        paint.setColor(((alpha << 24) | (tickColor & 0xFFFFFF)));
        paint.setStrokeWidth(tickWidth);
        // For a height of 40 the tick runs from (inset, 20) down to (inset + 10, 30) and then up
        // to (width - inset, 10).
        path.moveTo(tickInset, (height >> 1));
        path.lineTo(tickInset + (height >> 2), (height >> 1) + (height >> 2));
        path.lineTo(width - tickInset, (height >> 2));
        canvas.drawPath(path, paint);

        // The path object is reused, so it is cleared after drawing; otherwise the next frame
        // would add segments to the old ones.
        path.reset();
    }
}

/*
 * Clips the image to a rounded rectangle that fills the view, then strokes an outline over it when
 * a stroke width is set. The two setters only store their value and call invalidate, so onDraw
 * rebuilds the clip path from the current size and radius on every draw, reusing one Path and one
 * RectF.
 */
package com.cmcm.livelock.ui.cover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to rounded corners, with an optional outline of the given width.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius = 0;
    private int strokeWidth = 0;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setStrokewidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring ends the clip before the outline is drawn, so the stroke is not cut by the
        // rounded path.
        canvas.restoreToCount(saved);
        if (strokeWidth > 0) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(0x80ffffff);
            // The stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // all of it inside the view; a width of 4 insets each side by 2.
            bounds.inset(strokeWidth / 2f, strokeWidth / 2f);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        }
    }
}

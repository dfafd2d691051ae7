/*
 * Adds a circular progress ring to BaseHoverButton. The done share of a 0–100 value is drawn
 * clockwise from 12 o'clock with the inherited strokePaint, and the rest of the circle with
 * progressPaint. setProgress stores the value and schedules a redraw for the next animation frame.
 * strokeWidth, inset and strokePaint come from the base class.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

public class ProgressHoverButton extends BaseHoverButton {
    private final Paint progressPaint;
    private int progress;

    public ProgressHoverButton(Context context) {
        this(context, null);
    }

    public ProgressHoverButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ProgressHoverButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        progressPaint = new Paint();
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(1426063360);
    }

    public void setProgress(int i) {
        progress = i;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Radius is half the shorter side minus inset, then minus strokeWidth; the halving is
        // integer division.
        float min = Math.min(width, height) / 2 - inset;
        // Example: progress 25 gives f = 0°, so the remainder arc spans 270° from 3 o'clock, and
        // the second arc covers the 90° from -90° to 0°.
        float f = -90.0f + (((float) (progress * 360)) / 100.0f);
        float f2 = 360.0f - (((float) (progress * 360)) / 100.0f);
        min -= strokeWidth;
        canvas.drawArc(new RectF(((float) (width / 2)) - min, ((float) (height / 2)) - min, min + ((float) (width / 2)), ((float) (height / 2)) + min), f, f2, false, progressPaint);
        canvas.drawArc(new RectF(((float) (width / 2)) - min, ((float) (height / 2)) - min, min + ((float) (width / 2)), ((float) (height / 2)) + min), -90.0f + 0.0f, ((float) (progress * 360)) / 100.0f, false, strokePaint);
    }
}

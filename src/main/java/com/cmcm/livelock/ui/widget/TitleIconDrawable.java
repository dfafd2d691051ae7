/*
 * Draws a white ring with a filled play triangle inside, scaled to whatever bounds it is given,
 * and reports a 24dp square as its intrinsic size. One Paint serves both the ring stroke and the
 * triangle fill, so draw switches its style between the two calls, and alpha and color filter
 * apply to both shapes.
 */
package com.cmcm.livelock.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Title bar icon: a white ring with a play triangle, 24dp.
 */
public class TitleIconDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private final int size;

    public TitleIconDrawable(Resources resources) {
        // Rounds 24dp to the nearest pixel: density 2.0 gives 48, and density 1.5 gives 36.
        size = (int) (24 * resources.getDisplayMetrics().density + 0.5f);
        paint.setColor(0xFFFFFFFF);
        // The stroke is a twelfth of the intrinsic size, for example 4px on a 48px icon. It keeps
        // that width even when the bounds differ.
        paint.setStrokeWidth(size / 12f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // Taking a full stroke width off the radius keeps the outer half of the stroke inside the
        // bounds. For example, 48x48 bounds with a 4px stroke give r = 20.
        float r = Math.min(b.width(), b.height()) / 2f - paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, paint);
        // The path is reused across draws, so it must be reset here or each draw would add another
        // triangle to it.
        triangle.reset();
        // The left edge sits 0.35r left of center and the tip 0.5r right of it, so the triangle is
        // shifted right inside the ring.
        triangle.moveTo(cx - r * 0.35f, cy - r * 0.45f);
        triangle.lineTo(cx + r * 0.5f, cy);
        triangle.lineTo(cx - r * 0.35f, cy + r * 0.45f);
        triangle.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(triangle, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

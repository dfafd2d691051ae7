/*
 * Draws a battery icon from two SVG paths laid out in a 24x24 unit space and scaled to the current
 * bounds. onBoundsChange rebuilds the outline, bolt and level rectangle, so bounds must be set
 * before draw produces anything. The Drawable level is read as a percentage and fills a white band
 * from the bottom, clipped to the battery outline. setCharging adds a black bolt on top.
 */
package com.cmcm.livelock.ui.widget.statusbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cmcm.livelock.util.SvgPathParser;

public class ChargeIconDrawable extends Drawable {

    /**
     * This paint draws the battery body. The alpha and color-filter overrides act only on it, not
     * on the level band or the bolt.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This paint fills the charge band in opaque white, whatever color was passed in.
     */
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outlinePath = new Path();
    private final Path boltPath = new Path();
    private final RectF levelRect = new RectF();

    private final int width;
    private final int height;
    private final float density;
    private boolean charging = false;

    public ChargeIconDrawable(Context ctx, int w, int h, int color) {
        final Resources res = ctx.getResources();
        density = res.getDisplayMetrics().density;

        width = w;
        height = h;

        fillPaint.setColor(color);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setStrokeCap(Cap.ROUND);
        fillPaint.setStrokeJoin(Join.ROUND);

        outlinePaint.setColor(color);
        outlinePaint.setStyle(Style.FILL);

        levelPaint.setColor(0xffffffff);
        levelPaint.setStrokeCap(Cap.ROUND);
        levelPaint.setStrokeJoin(Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // The body is drawn first so the white band, clipped to the same outline, covers its lower
        // part.
        canvas.drawPath(outlinePath, fillPaint);

        // draw fill level
        int level = getLevel();
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipPath(outlinePath);
        // The band's top is bottom minus height times level over 100. With h=24 the rect spans 2
        // to 21.4, so level 50 gives a top of 21.4 - 19.4*0.5 = 11.7.
        canvas.drawRect(levelRect.left, levelRect.bottom - levelRect.height() * level / 100f,
                levelRect.right, levelRect.bottom, levelPaint);
        canvas.restore();

        // draw bolt
        if (charging) {
            // The bolt paint is set to opaque black on each charging draw, so the constructor
            // color never reaches the bolt.
            outlinePaint.setColor(0xff000000);
            canvas.drawPath(boltPath, outlinePaint);
        }
    }

    @Override
    public int getAlpha() {
        return fillPaint.getAlpha();
    }

    @Override
    public void setAlpha(int a) {
        fillPaint.setAlpha(a);
    }

    @Override
    public int getOpacity() {
        // The drawable always reports itself translucent, whatever alpha or filter is set.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float w = bounds.width();
        float h = bounds.height();

        Matrix m = new Matrix();
        // This maps the 24-unit path space onto the bounds. For 18x17 bounds the scale is 0.75 by
        // about 0.708.
        m.postScale(w / 24f, h / 24f);

        // Both paths are cleared first, because addPath appends and repeated bound changes would
        // otherwise stack copies.
        outlinePath.reset();
        boltPath.reset();

        outlinePath
                .addPath(
                        SvgPathParser
                                .parse(
                                        "M15.67,4H14V2h-4v2H8.33C7.6,4 7,4.6 7,5.33v15.33C7,21.4 7.6,22 8.33,22h7.33c0.74,0 1.34,-0.6 1.34,-1.33V5.33C17,4.6 16.4,4 15.67,4z"),
                        m);

        boltPath.addPath(SvgPathParser.parse("M11,20v-5.5H9L13,7v5.5h2L11,20z"),
                m);

        // The band runs from y=2 units, the top of the terminal cap, down to 21.4 units, across
        // the full width. The clip in draw trims it to the outline.
        levelRect.set(0f, h * 2f / 24f, w, h * 21.4f / 24f);

        // snap the left edge to a whole pixel on low-density screens
        if (density <= 1.5f) {
            levelRect.left = Math.round(levelRect.left);
        }

        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells the Drawable framework that the level change altered appearance.
        return true;
    }

    public void setCharging(boolean isCharging) {
        this.charging = isCharging;
        invalidateSelf();
    }
}

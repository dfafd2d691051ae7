/*
 * Draws one cached Path filled with an orange-to-red linear gradient. Each bounds change rebuilds
 * both: the shader across the new width and height, and the path. For the path, every getPathData
 * string is passed to SvgPathParser.parse, scaled from the design grid to the bounds and merged
 * with Path.op UNION. draw only paints that cache, so nothing appears before the first bounds
 * change.
 */
package com.cmcm.livelock.settings.ui.widget.icon;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.SvgPathParser;

/**
 * Icon built from SVG path data laid out on a square design grid and
 * filled with a diagonal gradient.
 * */
public abstract class PathIconDrawable extends Drawable {
    private Paint paint;
    private final int designSize;
    private final Path path;
    private final int intrinsicWidth;
    private final int intrinsicHeight;

    // Normal vector color
    private static final int[] gradientColors = new int[]{
            0xfffe9300, // Orange #FE9300
            0xffff0000, // Red #FF0000
    };

    public abstract String[] getPathData();

    protected int getDesignSize() {
        return 48;
    }

    protected int getDefaultWidth() {
        return DisplayUtil.dpToPx(28f);
    }

    protected int getDefaultHeight() {
        return DisplayUtil.dpToPx(28f);
    }

    public PathIconDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // These hooks run from the superclass constructor, before subclass field initializers, so
        // overrides must not read subclass fields. A design size of 0 would make both scale
        // factors infinite.
        designSize = getDesignSize();
        path = new Path();
        intrinsicWidth = getDefaultWidth();
        intrinsicHeight = getDefaultHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int width = bounds.width();
        int height = bounds.height();
        // The gradient runs along the bounds' diagonal from (0,0), so every point of the width by
        // height box projects inside it and REPEAT never tiles there.
        Shader shader = new LinearGradient(
                0, 0,
                width, height,
                gradientColors[0],
                gradientColors[1],
                Shader.TileMode.REPEAT);
        paint.setShader(shader);

        Matrix matrix = new Matrix();
        // Scale only, no translate: with the default 48 and 96 by 96 bounds the factor is 2, so
        // (24,24) lands at (48,48), measured from the canvas origin rather than from bounds.left
        // and top.
        matrix.postScale(width / (float) designSize, height / (float) designSize);

        // Decode path data
        String[] pathDataArray = getPathData();
        // Returns before reset and invalidateSelf, so a null or empty array keeps the previous
        // path even though the shader was already replaced.
        if (pathDataArray == null || pathDataArray.length == 0)
            return;

        path.reset();
        for (String pathData : pathDataArray) {
            Path decodedPath = SvgPathParser.parse(pathData);
            decodedPath.transform(matrix);
            path.op(decodedPath, Path.Op.UNION);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

}

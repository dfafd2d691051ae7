/*
 * Renders a Drawable or a View into an ARGB_8888 bitmap of at most MAX_PIXELS pixels, shrinking
 * both sides by one factor when the source is larger. Allocation goes through createBitmap, which
 * retries after System.gc() on OutOfMemoryError; when it still fails, both converters log and
 * return null.
 */
package com.cmcm.livelock.settings.ui.transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cmcm.livelock.util.SystemInfoLogger;

public class TransitionBitmapUtils {
    /**
     * Pixel budget of 1 << 20 = 1,048,576; a 2048x1024 source (2,097,152 pixels) gets scale 0.5.
     */
    private static int MAX_PIXELS = 1 << 20;


    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            // Scale is capped at 1, so small sources are never enlarged; for a 2000x1000 drawable,
            // 1,048,576 / 2,000,000 = 0.524288, giving 1048x524 after the int casts below.
            float scale = Math.min(1, MAX_PIXELS / ((float)(width * height)));
            // An unscaled BitmapDrawable is returned as its own bitmap, without drawing into a new
            // one.
            if (drawable instanceof BitmapDrawable && scale == 1) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } else {
                int w = (int)(width * scale);
                int h = (int)(height * scale);

                bitmap = createBitmap(w, h, Bitmap.Config.ARGB_8888, 1);

                if (bitmap == null) {
                    SystemInfoLogger.writeLog("TransitionUtils", "createDrawableBitmap : bitmap is null !");
                    return null;
                }
                Canvas canvas = new Canvas(bitmap);

                // The old bounds are copied into ints before setBounds changes them; drawing needs
                // bounds of 0,0,w,h, and restoring them afterwards keeps the drawable's position
                // for its other users.
                Rect oldBounds = drawable.getBounds();
                int left = oldBounds.left;
                int top = oldBounds.top;
                int right = oldBounds.right;
                int bottom = oldBounds.bottom;

                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);

                drawable.setBounds(left, top, right, bottom);
            }
        }
        // Null when either intrinsic size is not positive, as for drawables without an intrinsic
        // size.
        return bitmap;
    }

    public static Bitmap viewToBitmap(View view,Matrix matrix,RectF bounds) {
        int bitmapWidth = Math.round(bounds.width());
        int bitmapHeight = Math.round(bounds.height());
        Bitmap bitmap = null;

        if (bitmapWidth > 0 && bitmapHeight > 0) {
            float scale = Math.min(1, MAX_PIXELS / ((float)(bitmapWidth * bitmapHeight)));

            bitmapWidth *= scale;
            bitmapHeight *= scale;

            // Edits the caller's matrix in place: it first moves the bounds' top-left corner to
            // 0,0, then applies the pixel-budget scale.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);

            bitmap = createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888, 1);

            if (bitmap == null) {
                SystemInfoLogger.writeLog("TransitionUtils", "createViewBitmap : bitmap is null !");
                return null;
            }
            Canvas canvas = new Canvas(bitmap);
            canvas.concat(matrix);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * count is the number of retries left; callers pass 1, so there are at most two attempts, and
     * null is returned when both throw.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, int count) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (count > 0) {
                System.gc();
                bitmap = createBitmap(width, height, config, count - 1);
                return bitmap;
            }
        }
        return bitmap;
    }
}

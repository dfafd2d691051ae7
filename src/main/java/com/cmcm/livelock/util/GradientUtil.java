/*
 * Builds a rectangular, dithered GradientDrawable from an orientation and a list of colors. The
 * gradient type is set only when gradientType is not -1, so -1 keeps the drawable's default linear
 * type.
 */
package com.cmcm.livelock.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientUtil {
    public static Drawable createGradientDrawable(GradientDrawable.Orientation gradientOrientation,
                                                  int[] colors, int gradientType) {
        GradientDrawable drawable = new GradientDrawable(gradientOrientation, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (gradientType != -1) {
            drawable.setGradientType(gradientType);
        }
        drawable.setDither(true);
        drawable.draw(new Canvas());
        return drawable;
    }
}

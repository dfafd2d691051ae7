/*
 * Loads a drawable resource as a VectorDrawableCompat from the context's resources, passing null
 * so no theme is applied.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;

public class VectorDrawableUtil {
    public static VectorDrawableCompat loadVectorDrawable(@NonNull Context context, @DrawableRes int resId) {
        return VectorDrawableCompat.create(context.getResources(), resId, null);
    }
}

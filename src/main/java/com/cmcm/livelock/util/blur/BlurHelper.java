/*
 * Thin facade over BlurTask. The default variants fix the scale at 0.25 and the radius at 25, so a
 * 1080x1920 source is blurred at 270x480.
 */
package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;

public class BlurHelper {

    public static Bitmap blurDefault(Bitmap src) {
        return blur(src,
                0.25F,
                25);
    }

    public static Bitmap blur(Bitmap src, float scale, int radius) {
        return BlurTask.blurSync(src, scale, radius);
    }

    public static void blurAsyncDefault(Bitmap src, BlurCallback callback) {
        blurAsync(src,
                0.25F,
                25,
                callback);
    }

    /**
     * The callback receives the result on the Android main thread.
     */
    public static void blurAsync(Bitmap src, float scale, int radius, BlurCallback callback) {
        BlurTask.blurAsync(src, scale, radius, callback);
    }
}

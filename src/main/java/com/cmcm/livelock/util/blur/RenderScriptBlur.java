/*
 * Blurs a bitmap with the platform ScriptIntrinsicBlur after shrinking it by scale, and returns a
 * new bitmap at the reduced size. Callers that need full size must scale it back up. All
 * RenderScript objects are destroyed in finally, whether the blur succeeds or not.
 */
package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.LogUtil;

/**
 * 模糊算法 : RenderScript
 */
public class RenderScriptBlur {


    /**
     * @param src    原图
     * @param radius 模糊半径
     * @param scale  缩放比例
     * @return 模糊后的bitmap, 出错时返回原图
     */

    public static Bitmap blurWithRenderScript(Bitmap src, int radius, float scale) {

        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blurRenderScript = null;
        try {
            long start = System.currentTimeMillis();
            renderScript = RenderScript.create(App.getInstance());

            // 先将原图按比例缩小再进行高斯模糊, 以降低memory的使用
            int width = Math.round(src.getWidth() * scale);
            int height = Math.round(src.getHeight() * scale);

            Bitmap scaledSrc = Bitmap.createScaledBitmap(src, width, height, false);
            // A copy of the scaled bitmap serves as the destination, so its size and config match
            // the allocations.
            Bitmap outputBitmap = Bitmap.createBitmap(scaledSrc);

            input = Allocation.createFromBitmap(renderScript, scaledSrc);
            output = Allocation.createTyped(renderScript, input.getType());

            blurRenderScript = ScriptIntrinsicBlur.create(renderScript,
                    input.getElement());

            blurRenderScript.setInput(input);
            // The platform accepts radii above 0 and up to 25; any other value throws and falls to
            // the catch, which returns src.
            blurRenderScript.setRadius(radius);
            blurRenderScript.forEach(output);
            output.copyTo(outputBitmap);

            LogUtil.info("renderscript", "costs: " + (System.currentTimeMillis() - start));
            return outputBitmap;

        } catch (Throwable e) {
            e.printStackTrace();
            return src;
        } finally {
            if (blurRenderScript != null) blurRenderScript.destroy();
            if (output != null) output.destroy();
            if (input != null) input.destroy();
            if (renderScript != null) renderScript.destroy();
        }
    }


}

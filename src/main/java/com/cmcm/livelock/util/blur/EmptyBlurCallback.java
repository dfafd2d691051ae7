/*
 * No-op BlurCallback that discards every result; subclasses override onBlurResult only when they
 * need the outcome.
 */
package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;

public class EmptyBlurCallback implements BlurCallback {

    @Override
    public void onBlurResult(Bitmap bitmap, int ret) {
        // ignore
        // 根据需求覆盖对应的方法即可
    }

}

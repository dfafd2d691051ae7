package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;

/**
 * BlurTask passes null with ret 1 on any failure, and a non-recycled bitmap with ret 0 otherwise.
 */
public interface BlurCallback {

    /**
     * @param bitmap 操作结果
     * @param ret    错误码 0:表示成功，1表示失败
     */
    void onBlurResult(Bitmap bitmap, int ret);
}

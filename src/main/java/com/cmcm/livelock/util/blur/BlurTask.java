/*
 * Runs the RenderScript blur either on the calling thread or on the RxJava computation scheduler,
 * with delivery on the Android main thread. The async path maps outcomes to BlurCallback codes: a
 * usable blurred bitmap gives 0. A null or recycled source, a null or recycled result, or an error
 * gives a null bitmap with 1.
 */
package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.cmcm.livelock.util.LogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlurTask {

    /**
     * Time of the most recent blurAsync call, shared by every subscriber, so overlapping calls log
     * elapsed time from the latest start.
     */
    private static long startTime;

    /**
     * 同步 ( 短时间 ) 处理 , 处理模式 图片src -> 压缩src -> 模糊src ->返回
     * 模糊出错还是返回原图
     *
     * @param src    原图
     * @param scale  压缩比例
     * @param radius 模糊半径
     */
    public static Bitmap blurSync(Bitmap src, float scale, int radius) {

        long start = System.currentTimeMillis();
        Bitmap bitmap = null;
        try {
            // Null or recycled input returns null here, unlike a RenderScript failure, which comes
            // back as src itself.
            if (src == null || src.isRecycled()) {
                return bitmap;
            }
            bitmap = RenderScriptBlur.blurWithRenderScript(src, radius, scale);
            LogUtil.info("forTest", "rxJava sync use time :" + (System.currentTimeMillis() - start));
        } catch (Throwable err) {
            err.printStackTrace();
            // A throwable that reaches this point yields null rather than src.
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * 压缩 -> 模糊的耗时操作运行在异步线程 , 模糊出错还是返回原图
     *
     * @param src      原图
     * @param scale    压缩比例
     * @param radius   模糊半径
     * @param callback 回调
     */
    public static void blurAsync(Bitmap src, float scale, int radius, final BlurCallback callback) {


        startTime = System.currentTimeMillis();
        Observable<Bitmap> blurObservable = createBlurObservable(src, scale, radius);
        Subscriber<Bitmap> blurSubscriber = createBlurSubscriber(callback);
        // subscribeOn moves the blur work onto the computation pool, and observeOn hands onNext
        // and onError to the main thread, so the callback may update views directly.
        blurObservable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(blurSubscriber);

    }

    @NonNull
    private static Observable<Bitmap> createBlurObservable(final Bitmap src,
                                                      final float scale, final int
                                                              radius) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                if (src == null || src.isRecycled()) {
                    // Emits null instead of erroring, so the subscriber reports code 1 through
                    // onNext.
                    subscriber.onNext((Bitmap) null);
                    subscriber.onCompleted();
                    return;
                }
                try {
                    Bitmap blurred = RenderScriptBlur.blurWithRenderScript(src, radius, scale);
                    subscriber.onNext(blurred);
                    subscriber.onCompleted();
                } catch (Throwable err) {
                    err.printStackTrace();
                    // No onCompleted follows onError, as the Rx contract requires.
                    subscriber.onError(err);
                }
            }
        });
    }

    @NonNull
    private static Subscriber<Bitmap> createBlurSubscriber(final BlurCallback callback) {

        return new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onBlurResult(null, 1);
                }
            }

            @Override
            public void onNext(Bitmap bitmap) {
                LogUtil.info("forTest", "rxJava use time :" + (System.currentTimeMillis() - startTime));
                if (callback != null) {
                    // A recycled result is treated as a failure, so callers are not handed a
                    // bitmap they cannot draw.
                    if (bitmap == null || bitmap.isRecycled()) {
                        callback.onBlurResult(null, 1);
                    } else {
                        callback.onBlurResult(bitmap, 0);
                    }
                }
            }
        };
    }
}

/*
 * Overlays a full-size view on a parent and animates sticker bitmaps falling down it. Callers
 * attach to a parent, give bitmaps, then start; start does nothing before attach. Each drop lives
 * in parallel arrays of DROP_COUNT slots filled by placeDrops. A single ValueAnimator drives a
 * 0..1 progress that the inner layer turns into positions when it draws. stop cancels the animator
 * and removes and forgets the layer, so a later start needs a new attach.
 */
package com.cmcm.livelock.ui.widget.emotionrain;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Lets sticker bitmaps fall over a parent view. Without repeat the rain falls once and then
 * removes itself; with repeat it goes on until stop().
 */
public class EmotionRainView {

    private static final long DURATION_MS = 4000L;
    private static final int DROP_COUNT = 24;

    private final boolean repeat;
    private final Random random = new Random();
    private ViewGroup parent;
    private RainLayer layer;
    private Bitmap[] bitmaps;
    private ValueAnimator animator;
    private boolean showing;

    /**
     * Slot i across these four arrays describes one drop: its bitmap index (-1 for none),
     * horizontal fraction, start delay and speed.
     */
    private final int[] dropBitmap = new int[DROP_COUNT];
    private final float[] dropX = new float[DROP_COUNT];
    private final float[] dropDelay = new float[DROP_COUNT];
    private final float[] dropSpeed = new float[DROP_COUNT];

    public EmotionRainView(boolean repeat) {
        this.repeat = repeat;
    }

    public void attach(ViewGroup parent) {
        this.parent = parent;
        layer = new RainLayer(parent.getContext());
        parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return showing;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
        // Re-rolls the drops so their bitmap indices fit the new array length.
        placeDrops();
    }

    public void start() {
        // Blocks a start before attach, after stop, or while already running.
        if (layer == null || showing) {
            return;
        }
        showing = true;
        placeDrops();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layer.progress = (Float) animation.getAnimatedValue();
                layer.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // A cancel is followed by onAnimationEnd, so this per-start flag keeps a stopped rain
            // from being restarted or stopped again.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (repeat) {
                    placeDrops();
                    // Restarts the same animator with newly placed drops, so each round falls
                    // differently.
                    animation.start();
                } else {
                    stop();
                }
            }
        });
        animator.start();
    }

    public void stop() {
        showing = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (parent != null && layer != null) {
            parent.removeView(layer);
        }
        layer = null;
        parent = null;
    }

    private void placeDrops() {
        int count = bitmaps == null ? 0 : bitmaps.length;
        for (int i = 0; i < DROP_COUNT; i++) {
            dropBitmap[i] = count == 0 ? -1 : random.nextInt(count);
            dropX[i] = random.nextFloat();
            dropDelay[i] = random.nextFloat() * 0.5f;
            // Dividing by (1 - delay) lets a drop start late yet still pass the bottom by progress
            // 1. For example, delay 0.5 and a random 0.2 give speed 2.4, so at progress 1 the fall
            // is 1.2.
            dropSpeed[i] = (1f + random.nextFloat()) / (1f - dropDelay[i]);
        }
    }

    private class RainLayer extends View {
        float progress;

        RainLayer(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmaps == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            for (int i = 0; i < DROP_COUNT; i++) {
                if (dropBitmap[i] < 0 || dropBitmap[i] >= bitmaps.length) {
                    continue;
                }
                Bitmap bitmap = bitmaps[dropBitmap[i]];
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                // fall is 0 at the drop's delay and reaches 1 when the bitmap's top meets the
                // bottom edge.
                float fall = (progress - dropDelay[i]) * dropSpeed[i];
                if (fall <= 0f) {
                    continue;
                }
                // Scaling by (width - bitmap width) keeps the whole bitmap inside the width when
                // it fits.
                float x = dropX[i] * (width - bitmap.getWidth());
                // At fall 0 the bitmap sits just above the top, at y = -height. At fall 1 its top
                // is at the bottom edge.
                float y = fall * (height + bitmap.getHeight()) - bitmap.getHeight();
                canvas.drawBitmap(bitmap, x, y, null);
            }
        }
    }
}

/*
 * Fills a bar from the left over the played fraction of the cover video, read from the
 * PlayerViewController on each draw. While visible, it asks for another draw on the next animation
 * frame, so the bar keeps moving.
 */
package com.cmcm.livelock.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.livelock.ui.cover.PlayerViewController;

/**
 * Thin bar along the top of the cover that shows how far the cover video has played. It redraws
 * every frame while visible.
 */
public class TopProgressBar extends View {

    private final Paint paint = new Paint();
    private PlayerViewController controller;

    public TopProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCCFFFFFF);
    }

    public void setController(PlayerViewController controller) {
        this.controller = controller;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller == null) {
            return;
        }
        long duration = controller.getDuration();
        // When the duration is unknown, nothing is filled. The fraction is clamped to 0..1, so
        // 45000 of 60000 ms fills three quarters of the width.
        if (duration > 0) {
            float fraction = Math.max(0f, Math.min(1f, controller.getCurrentPosition() / (float) duration));
            canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
        }
        if (getVisibility() == VISIBLE) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}

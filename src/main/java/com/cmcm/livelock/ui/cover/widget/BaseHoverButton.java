/*
 * Draws a round button behind the image: a thin light ring, then a translucent dark disc inside
 * it, both centered and shrunk by an inset, after which the normal image drawing runs on top.
 * onDraw draws the ring through drawStroke. It then draws either the steady disc through drawFill
 * or, while animState is 1, a 200 ms pulse of the disc's alpha that requests a new frame each
 * time; when the pulse ends it restores the steady color and runs endAction. Subclasses share
 * strokePaint, fillPaint, inset and strokeWidth and may override drawStroke or drawFill.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;

import com.cmcm.livelock.util.DisplayUtil;

public class BaseHoverButton extends AppCompatImageView{
    /**
     * Computed once from 1.5 dp in the static block and used by every instance for both the ring
     * width and the disc radius.
     */
    protected static final float strokeWidth;

    static{
        strokeWidth = DisplayUtil.dpToPx(1.5f);
    }

    private CycleInterpolator interpolator;
    private long animationStart;
    protected final Paint strokePaint;
    protected final Paint fillPaint;
    protected int inset;
    private int animState;
    private Runnable endAction;

    public BaseHoverButton(Context context) {
        this(context, null);
    }

    public BaseHoverButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHoverButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        interpolator = new CycleInterpolator(0.5f);
        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(0xCCFFFFFF);
        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x66000000);
        // Inset is the largest of the four paddings, so the circles clear the padding on every
        // side; with all paddings zero it falls back to 2 dp.
        int inset = Math.max(getPaddingBottom(), getPaddingTop());
        inset = Math.max(inset, getPaddingLeft());
        inset = Math.max(inset, getPaddingRight());
        this.inset = inset == 0 ? DisplayUtil.dpToPx(2) : inset;
        animState = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width/2;
        int centerY = height/2;
        // Subtracting the whole stroke width puts the disc edge at the ring's inner edge; see
        // drawStroke.
        float radius = Math.min(width, height)/2 - inset - strokeWidth;

        drawStroke(canvas);
        if (animState == 1){
            long delta = AnimationUtils.currentAnimationTimeMillis() - animationStart;
            if (delta <= 200){
                // A CycleInterpolator with half a cycle maps 0..1 to a curve that rises from 0 to
                // 1 at the midpoint and falls back to 0. Alpha therefore runs from 102 up to 179
                // at 100 ms (255 × 0.7 = 178.5, rounded) and back to 102 at 200 ms, which matches
                // the 0x66 alpha of the steady fill.
                float value = interpolator.getInterpolation(delta*1f / 200);
                int alpha = Math.round(255 * (0.4f + 0.3f*value));
                int color = (alpha << 24) | 0;
                fillPaint.setColor(color);

            }else{
                // Past 200 ms the pulse ends: the state returns to 0 and the steady color is set
                // before endAction runs.
                animState = 0;
                fillPaint.setColor(0x66000000);
                if (endAction != null)
                    endAction.run();
            }
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
            // Requests the next frame; the frame after the pulse ends is drawn through drawFill.
            ViewCompat.postInvalidateOnAnimation(this);
        }else if (animState == 0){
            drawFill(canvas);
        }
        // Called last so the image is painted over the ring and the disc.
        super.onDraw(canvas);

    }
    protected void drawStroke(Canvas canvas){
        int width = getWidth();
        int height = getHeight();
        int centerX = width/2;
        int centerY = height/2;
        float radius = Math.min(width, height)/2 - inset;
        // A stroke is centered on its path, so halving the width keeps the ring's outer edge at
        // half the short side minus inset. Example: a 48 px square with inset 4 and a 3 px stroke
        // gives a path radius of 18.5 and a ring spanning 17 to 20, while the fill radius is 17.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, strokePaint);
    }

    protected void drawFill(Canvas canvas){
        int width = getWidth();
        int height = getHeight();
        int centerX = width/2;
        int centerY = height/2;
        float radius = Math.min(width, height)/2 - inset - strokeWidth;

        // The color is reset on every call because the pulse in onDraw leaves other alphas in the
        // shared fillPaint.
        fillPaint.setColor(0x66000000);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
    }
}

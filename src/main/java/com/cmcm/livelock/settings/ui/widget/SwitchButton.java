/*
 * Draws an on/off switch itself instead of using a button drawable. One progress value from 0 to 1
 * places the thumb. setChecked animates that value with a ValueAnimator when the state really
 * changes on an attached, laid-out view and sets it at once otherwise, while setCheckedImmediately
 * always sets it at once. Detaching cancels any animation and moves the thumb to the end that
 * matches the state.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Toggle switch drawn as a rounded track with a round thumb that slides between off (left) and
 * on (right). setChecked slides the thumb, setCheckedImmediately jumps.
 */
public class SwitchButton extends CompoundButton {

    private static final long ANIMATION_DURATION = 200;

    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ColorStateList thumbColor = ColorStateList.valueOf(0xFFFFFFFF);
    /**
     * The first matching state wins: checked gives green, and the empty set matches every other
     * state, giving grey.
     */
    private final ColorStateList trackColor = new ColorStateList(
            new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}},
            new int[] {0xFF26B07D, 0xFF666666});
    // 0 = thumb at the off end, 1 = at the on end
    private float progress;
    private ValueAnimator animator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Removes the default check-box image so that only the shapes from onDraw show.
        setButtonDrawable(null);
        // Puts the thumb at the end that matches the state the super constructor applied.
        progress = isChecked() ? 1f : 0f;
    }

    public void setThumbColor(ColorStateList color) {
        if (color != null) {
            thumbColor = color;
            invalidate();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Must be computed before super.setChecked, because after it isChecked already equals
        // checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Width 0 means the view is not laid out yet, so it jumps to the end instead of animating.
        if (changed && isAttachedToWindow() && getWidth() > 0) {
            animateTo(checked ? 1f : 0f);
        } else {
            stopAnimation();
            progress = checked ? 1f : 0f;
            invalidate();
        }
    }

    /**
     * Sets the state without the sliding animation.
     */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        stopAnimation();
        progress = checked ? 1f : 0f;
        invalidate();
    }

    private void animateTo(float target) {
        stopAnimation();
        // Starts from the current progress, so reversing mid-slide continues from where the thumb
        // is, e.g. from 0.4 back to 0.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            // Cancelling leaves progress where it stopped; every caller then sets the value it
            // needs.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        // Moves the thumb to its end so that a view attached again shows the right position.
        progress = isChecked() ? 1f : 0f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 44 by 24 dp plus padding, e.g. 88 by 48 px at density 2; resolveSize lets an
        // exact or at-most size from the parent win.
        int width = resolveSize((int) (44 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The checked state picks the track colour, so any state change redraws the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] state = getDrawableState();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Nothing is drawn when the padding leaves no room.
        if (right <= left || height <= 0) {
            return;
        }
        float radius = height / 2f;
        paint.setColor(trackColor.getColorForState(state, trackColor.getDefaultColor()));
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Insets the thumb by an eighth of the height, e.g. height 48 gives track radius 24, inset
        // 6 and thumb radius 18.
        float inset = height / 8f;
        float thumbRadius = radius - inset;
        // The centre moves from left + radius to right − radius, e.g. width 88 with no padding
        // gives 24 to 64, and 44 at progress 0.5.
        float cx = left + radius + (right - left - 2 * radius) * progress;
        paint.setColor(thumbColor.getColorForState(state, thumbColor.getDefaultColor()));
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}

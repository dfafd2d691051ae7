/*
 * A small overlay that fades a tip image in and then out once each time the view becomes visible.
 * Becoming visible schedules a runnable after 500 ms, and that runnable builds and starts an alpha
 * animator on the image. Hiding or detaching cancels the running animator and removes the pending
 * runnable. The image resource is set only when the animation starts and cleared when it ends, so
 * no bitmap is kept between runs.
 */
package com.cmcm.livelock.fingerprint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcm.livelock.R;

public class FingerprintTipView extends FrameLayout {

    private ImageView tipImage;
    private ObjectAnimator animator;

    public FingerprintTipView(Context context) {
        this(context, null);
    }

    public FingerprintTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.dx, this, true);

        tipImage = (ImageView) findViewById(R.id.q4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are capped with AT_MOST at 60 x 72 dp whatever the parent offers, so the
        // view never grows beyond that box.
        int height = MeasureSpec.makeMeasureSpec(dpToPx(72), MeasureSpec.AT_MOST);
        int width = MeasureSpec.makeMeasureSpec(dpToPx(60), MeasureSpec.AT_MOST);
        super.onMeasure(width, height);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility drives the animation; changes reported for ancestors are
        // ignored.
        if (changedView == this) {
            if (visibility == View.VISIBLE) {
                show();
            } else {
                hide();
            }
        }
    }

    public void show() {
        // Each call posts another delayed run and leaves earlier ones in place, but each run
        // cancels the previous animator before starting its own.
        postDelayed(fadeRunnable, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        hide();
        super.onDetachedFromWindow();
    }

    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (animator != null)
                animator.cancel();

            animator = ObjectAnimator.ofFloat(tipImage, View.ALPHA, 0f, 1f);
            animator.setDuration(2000);
            // REVERSE with one repeat plays 0→1 and then 1→0, so one cycle is a 2 s fade-in
            // followed by a 2 s fade-out, 4 s in all.
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    tipImage.setImageResource(R.drawable.j1);
                    tipImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also fires after cancel(), so hiding the view mid-fade still
                    // hides the image and clears it.
                    tipImage.setVisibility(View.GONE);
                    tipImage.setImageBitmap(null);
                }
            });
            animator.start();
        }
    };

    private void hide() {
        if (animator != null)
            animator.cancel();

        // getHandler() returns null while the view is detached, and the removal is skipped in that
        // case.
        if (getHandler() != null)
            getHandler().removeCallbacks(fadeRunnable);
    }
}

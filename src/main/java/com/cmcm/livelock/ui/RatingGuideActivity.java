/*
 * Plays a short animation on a content view, then closes itself. The first onResume starts a
 * ValueAnimator whose updates set the view's alpha, scale and upward offset, and the animator's
 * end calls finish(). Below Honeycomb the animation never starts, so the activity stays open.
 */
package com.cmcm.livelock.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cmcm.livelock.R;

public class RatingGuideActivity extends Activity{

    private ViewGroup contentView;
    private Interpolator interpolator;
    private ValueAnimator animator;
    private boolean animationStarted;

    public static void start(Context context) {
        Intent rateIntent = new Intent(context, RatingGuideActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the task this activity lands in, so it runs
        // alone there.
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(rateIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.be);

        contentView = (ViewGroup) findViewById(R.id.hx);
        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!animationStarted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                animationStarted = true;
                startAnimation();
            }
        }
    }

    public void startAnimation() {
        // The view rises by a third of the screen height on each pass, e.g. 640 px on a 1920 px
        // tall display.
        final int distance = getResources().getDisplayMetrics().heightPixels / 3;

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = 1f;
                float factor = (float) animation.getAnimatedValue();
                float alpha = 1f;
                // The first quarter fades in from 0 to 1 while shrinking from 1.5 to 1, so factor
                // 0.1 gives alpha 0.4 and scale 1.3. The last quarter fades out, so 0.875 gives
                // alpha 0.5. Between them the view is fully opaque at normal size.
                if (factor <= 0.25f) {
                    alpha = factor * 4;
                    scale = (factor * 4 * -0.5f + 1.5f);
                } else if (factor >= 0.75f) {
                    alpha = (1 - factor) * 4;
                    scale = 1.0f;
                }
                // The rise starts at factor 0.25 and is eased over the remaining three quarters.
                // With distance 640, factor 0.625 maps to 0.5, eases to 0.5 and gives offset 320,
                // applied as translationY -320.
                int offset = (int) (interpolator.getInterpolation(Math.max(factor - 0.25f, 0) / 0.75f) * distance);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    contentView.setAlpha(alpha);
                    contentView.setScaleX(scale);
                    contentView.setScaleY(scale);
                    contentView.setTranslationY(-offset);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(1500);
        // One repeat plays the 1500 ms pass twice, so the view fades in and rises twice over about
        // 3 seconds before onAnimationEnd finishes the activity.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
}

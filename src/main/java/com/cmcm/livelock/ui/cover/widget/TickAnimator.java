/*
 * Runs a looping demo after an 800 ms delay. The target slides in from 60 dp to the left and 70 dp
 * below, then either fades into a tick on a TickView or drives a press on a ToggleView. The second
 * animation's end handler calls start again, which builds fresh animators and a new AnimatorSet
 * for each round, until cancel sets the shared cancelled flag. bind must be called before start,
 * since every animator reads the bound views.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.cmcm.livelock.util.DisplayUtil;

/**
 * 处理动画时序
 *
 */
public class TickAnimator {
    final float startTranslationX = DisplayUtil.dpToPx(-60f);
    final float startTranslationY = DisplayUtil.dpToPx(70f);

    private TickView tick;
    private ToggleView toggle;
    private View target;

    private final boolean toggleMode;
    private boolean cancelled;

    private AnimatorSet animatorSet;

    /**
     * 用来判断是否展示对勾
     */
    public TickAnimator(boolean toggleMode) {
        this.toggleMode = toggleMode;
    }

    public void bind(View target, TickView tick, ToggleView toggle) {
        this.target = target;
        this.tick = tick;
        this.toggle = toggle;
    }

    public void start() {
        cancelled = false;

        ValueAnimator inflateAnimator = createEnterAnimator();
        // toggleMode true selects the tick fade as the second step, and false selects the toggle
        // press.
        ValueAnimator secondAnimator = toggleMode ? createTickAnimator() : createToggleAnimator();

        animatorSet = new AnimatorSet();
        // The enter step runs for 1000 ms and the second step for 500 ms, so one round lasts about
        // 2.3 s including the delay.
        animatorSet.playSequentially(inflateAnimator, secondAnimator);
        animatorSet.setStartDelay(800);
        animatorSet.start();
    }

    public void cancel() {
        // The flag is set before end(), so the end handlers that end() fires see it and do not
        // restart the loop.
        cancelled = true;
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    private ValueAnimator createEnterAnimator() {
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startTranslationX, 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startTranslationY, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, translationX, translationY);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Prepares the view used by the coming second step, either hiding the tick or
                // clearing the toggle, then puts the target at its start offset and makes it
                // opaque.
                if (toggleMode) {
                    tick.setAlpha(0.0f);
                } else {
                    toggle.resetState();
                }

                target.setTranslationX(startTranslationX);
                target.setTranslationY(startTranslationY);
                target.setAlpha(1.0f);
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel takes the end path, so the target always finishes at zero translation.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setTranslationX(0);
                target.setTranslationY(0);
            }
        });

        animator.setDuration(1000);
        return animator;
    }

    private ValueAnimator createToggleAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction passes through the AccelerateInterpolator, so the knob's travel and
                // the target's fade both speed up toward the end.
                float coef = animation.getAnimatedFraction();
                toggle.setCoef(coef);
                target.setAlpha(1.0f - coef);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                toggle.beginPress();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the toggle in its confirmed look, hides the target and, unless the loop
                // was cancelled, starts the next round.
                toggle.markConfirmed();
                target.setAlpha(0.0f);

                if (!cancelled) {
                    start();
                }
            }
        });

        return animator;
    }

    private ValueAnimator createTickAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float coef = animation.getAnimatedFraction();
                tick.setAlpha(coef);
                target.setAlpha(1.0f - coef);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tick stays fully visible and the target hidden until the next round's enter
                // step resets them.
                tick.setAlpha(1.0f);
                target.setAlpha(0.0f);

                if (!cancelled) {
                    start();
                }
            }
        });

        return animator;
    }
}

/*
 * Plays a long-press guide overlay. startAnimation fades the container to half opacity and slides
 * slideView in from off the right edge. When the slide ends, it starts a looping pulse on
 * pulseImage and, only if LongClickGuideController reports the guide as shown, raises and fades in
 * the hint. fadeOut fades everything to zero, clears that flag and cancels both the pulse and the
 * hint. The pulse set restarts itself after each run until cancelled. It is built only in the
 * constructor and nulled on cancel, so once cancelled it does not pulse again in this view.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.cmcm.livelock.R;
import com.cmcm.livelock.ui.cover.LongClickGuideController;
import com.cmcm.livelock.util.DisplayUtil;

/**
 * 长按引导
 */
public class LongClickGuideView extends FrameLayout {
    private ViewGroup container;
    private View slideView;
    private View hintView;
    private AppCompatImageView pulseImage;
    private AppCompatImageView iconImage;
    private float startOffset;
    /**
     * The hint view's property animator, kept so that cancelHintAnimation can stop a pending rise
     * or fade.
     */
    private ViewPropertyAnimator hintAnimator;
    /**
     * Null after a cancel. Every use checks for null because nothing recreates it later.
     */
    private AnimatorSet animatorSet;

    public LongClickGuideView(Context context) {
        this(context, null);
    }

    public LongClickGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongClickGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.du, this, true);
        container = (ViewGroup) findViewById(R.id.px);
        slideView = findViewById(R.id.py);
        pulseImage = (AppCompatImageView) findViewById(R.id.gf);
        iconImage = (AppCompatImageView) findViewById(R.id.pz);
        hintView = findViewById(R.id.q1);

        // The view is not laid out yet, so the slide view's width comes from its layout params; the
        // centred slide view then starts just past the screen's right edge.
        startOffset = DisplayUtil.getScreenWidth() / 2f + slideView.getLayoutParams().width / 2f;
        initPulseAnimator();
    }

    public void startAnimation() {
        // The container's property animator is shared with fadeOut. Clearing its listener stops
        // fadeOut's end handler from running again at the end of this fade-in and clearing the
        // guide flag.
        container.setAlpha(0f);
        container.animate().alpha(0.5f)
                .setDuration(1000)
                .setListener(null)
                .start();

        hintAnimator = hintView.animate();
        // 提示动画被取消时隐藏提示
        hintAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hintView.setAlpha(0f);
            }
        });

        slideView.setAlpha(1f);
        slideView.setTranslationX(startOffset); // 从屏幕外滑入
        slideView.animate().translationX(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The pulse is held at zero scale while the slide runs, so it only appears
                        // once the pulse set plays.
                        pulseImage.setScaleX(0);
                        pulseImage.setScaleY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The pulse loop starts only when the slide completes. A cancelled slide
                        // cancels the pulse instead.
                        if (animatorSet != null) {
                            animatorSet.start();
                        }
                        if (!LongClickGuideController.isGuideShown()) {
                            return;
                        }

                        // Both property changes are queued on the hint's animator in one batch and
                        // start together after the 400 ms delay. They move it up from the 30 px
                        // offset set below and fade it in.
                        hintAnimator.translationY(0f)
                                .setInterpolator(new DecelerateInterpolator())
                                .setStartDelay(400)
                                .setDuration(1000);
                        hintAnimator.alpha(1f)
                                .setDuration(500)
                                .setStartDelay(400);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // A cancelled slide also stops the pulse, which nulls animatorSet, and the
                        // hint.
                        cancelPulseAnimator();
                        cancelHintAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).setDuration(500).start();

        // These run after the slide has been queued but before any frame is drawn, so the hint
        // starts hidden and 30 px low each time.
        hintView.setAlpha(0f);
        hintView.setTranslationY(30);
    }

    public void fadeOut(long duration) {
        // This listener replaces any previous one on the container's animator. It stays attached
        // until startAnimation clears it.
        container.animate().alpha(0)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the flag means a later startAnimation will slide and pulse but
                        // skip the hint.
                        LongClickGuideController.setGuideShown(false);
                        cancelPulseAnimator();
                        cancelHintAnimation();

                        container.setAlpha(0f);
                        hintView.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

        // This reuses the hint's animator, which still has the cancel listener from
        // startAnimation. A later cancelHintAnimation therefore also forces the hint's alpha to 0.
        hintView.animate().alpha(0)
                .setDuration(duration)
                .start();
    }

    /**
     * 取消长按提示动画
     */
    private void cancelHintAnimation() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
    }

    private void initPulseAnimator() {
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(pulseImage, "scaleX", 0, 1);
            scaleXAnimator.setDuration(400);
            scaleXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(pulseImage, "scaleY", 0, 1);
            scaleYAnimator.setDuration(400);
            scaleYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(pulseImage, "alpha", 1, 0);
            fadeOutAnimator.setStartDelay(300);
            fadeOutAnimator.setDuration(200);
            fadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // AnimatorSet.setDuration overrides each child's own duration, so all three run for
            // 500 ms. The fade still waits its 300 ms start delay.
            animatorSet.setDuration(500);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(fadeOutAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Restarting with a 1 s delay makes the pulse loop indefinitely. The null
                    // check matters because a cancelled AnimatorSet also reports onAnimationEnd,
                    // after onAnimationCancel has already nulled the field, which ends the loop.
                    if (animatorSet != null) {
                        animatorSet.setStartDelay(1000);
                        animatorSet.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animatorSet = null;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * 取消长按引导动画
     */
    private void cancelPulseAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public void reset() {
        // Clears and hides both images but leaves any running animators alone.
        if (pulseImage != null) {
            pulseImage.setImageDrawable(null);
            pulseImage.setVisibility(GONE);
        }
        if (iconImage != null) {
            iconImage.setImageDrawable(null);
            iconImage.setVisibility(GONE);
        }
    }
}

/*
 * Slides one view vertically through its ViewPropertyAnimator. slideIn moves it to a translation
 * of zero, and slideOut moves it down by its own height. Each slide calls an optional
 * CoverLifecycle at its start and end, and passes every frame to an optional update listener. A
 * flag per direction is set when an animation starts and cleared when it ends, so a repeat call in
 * that direction returns early. reset clears both flags.
 */
package com.cmcm.livelock.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.View;

import com.cmcm.livelock.ui.cover.base.CoverLifecycle;
import com.cmcm.livelock.util.LogUtil;

public class ViewSlideAnimator {
    private boolean outAnimating = false;
    private boolean inAnimating = false;
    /**
     * view.animate() returns this view's one animator each time, so each slide replaces the
     * listeners the previous slide set.
     */
    private View view;

    public ViewSlideAnimator(@NonNull View v) {
        view = v;
    }

    public void slideIn(final CoverLifecycle lifecycle,
                        final ValueAnimator.AnimatorUpdateListener listener, long duration) {
        // The flag is set in onAnimationStart, not here, so a call is dropped only after the
        // earlier slide has started.
        if (inAnimating) {
            LogUtil.info("testAnimator", "isAnimatorIn return");
            return;
        }
        view.animate().translationY(0f).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        inAnimating = true;
                        // Puts the view one full height down as the animation begins; with a
                        // height of 400 px it travels from 400 to 0.
                        view.setTranslationY(view.getHeight());
                        if (lifecycle != null) {
                            // reload runs before the view is visible; onShow runs only after it
                            // has reached zero.
                            lifecycle.reload();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        inAnimating = false;
                        if (lifecycle != null) {
                            lifecycle.onShow();
                        }
                    }
                }).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
    }

    public void slideOut(final CoverLifecycle lifecycle,
                         final ValueAnimator.AnimatorUpdateListener listener, long duration, final int mode) {
        if (outAnimating) {
            LogUtil.info("testAnimator", "isAnimatorOut return");
            return;
        }
        // The target is read once, from the current height; a view not yet laid out has height 0
        // and does not move.
        view.animate()
                .translationY(view.getHeight())
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        outAnimating = true;
                        if (lifecycle != null) {
                            lifecycle.onHide2();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (lifecycle != null) {
                            // The display mode is handed over only after the view has left, and
                            // the flag is cleared after that call.
                            lifecycle.setDisplayMode(mode);
                        }
                        outAnimating = false;
                    }
                }).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        }).start();
    }

    /**
     * Clears both guards, so the next slide proceeds even if an end callback has not run.
     */
    public void reset() {
        inAnimating = false;
        outAnimating = false;
    }
}

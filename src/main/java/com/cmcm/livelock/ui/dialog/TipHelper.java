/*
 * Shows a short text tip inside a container, reusing one tip view with id w per container. Each
 * call resets the text, gravity and margins, then runs a fade-out. The tip stays opaque for the
 * first half of showTime and fades during the second half. When the fade ends the tip is detached,
 * so the next call inflates a fresh one.
 */
package com.cmcm.livelock.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.ui.cover.widget.FadeAnimationListener;

/**
 * 轻量级Tips帮助类。
 *
 */
public class TipHelper {

    public static void show(ViewGroup container, CharSequence tipTxt, long showTime, int gravity) {
        show(container, tipTxt, showTime, gravity, 0, 0);
    }

    public static void show(ViewGroup container, CharSequence tipTxt, long showTime, int gravity, int x, int y) {
        // A null container makes the call a no-op.
        if (container == null) {
            return;
        }

        // Looking up by id lets a call made while a tip is still shown reuse that view instead of
        // adding a second one.
        View tip = container.findViewById(R.id.w);
        if (tip == null) {
            tip = LayoutInflater.from(container.getContext()).inflate(R.layout.ap, container, false);
            tip.setId(R.id.w);
            attachView(container, tip);
        }

        final View tipFinal = tip;
        FadeAnimationListener listener = new FadeAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (tipFinal != null) {
                    tipFinal.setAlpha(0);
                    detachView(tipFinal);
                }
            }
        };

        TextView tipView = (TextView) tip.findViewById(R.id.l);
        tipView.setText(tipTxt);

        FrameLayout.LayoutParams hintParams = (FrameLayout.LayoutParams) tipView.getLayoutParams();
        if (hintParams.gravity != gravity) {
            hintParams.gravity = gravity;
        }
        // The sign picks the side. x = 20 sets leftMargin 20 and rightMargin 0, while x = -20 sets
        // rightMargin 20 and leftMargin 0; y does the same for top and bottom.
        if (x >= 0) {
            if (hintParams.rightMargin != 0) {
                hintParams.rightMargin = 0;
            }
            if (hintParams.leftMargin != x) {
                hintParams.leftMargin = x;
            }
        } else {
            x = -x;
            if (hintParams.leftMargin != 0) {
                hintParams.leftMargin = 0;
            }
            if (hintParams.rightMargin != x) {
                hintParams.rightMargin = x;
            }
        }

        if (y >= 0) {
            if (hintParams.bottomMargin != 0) {
                hintParams.bottomMargin = 0;
            }
            if (hintParams.topMargin != y) {
                hintParams.topMargin = y;
            }
        } else {
            y = -y;
            if (hintParams.topMargin != 0) {
                hintParams.topMargin = 0;
            }
            if (hintParams.bottomMargin != y) {
                hintParams.bottomMargin = y;
            }
        }

        // A running fade has its listener removed before being cancelled, so the old listener
        // cannot detach the reused tip.
        Animation anim = tip.getAnimation();
        if (anim == null) {
            anim = new AlphaAnimation(1.f, 0.f);
            anim.setFillAfter(true);
            tip.setAnimation(anim);
        } else {
            anim.setAnimationListener(null);
            anim.cancel();
        }

        // Example: showTime 2000 gives a 1000 ms start offset and a 1000 ms fade; showTime 2001
        // gives a 1000 ms offset and a 1001 ms fade.
        long startTime = showTime / 2;

        anim.setAnimationListener(listener);
        anim.setDuration(showTime - startTime);
        anim.setStartOffset(startTime);
        anim.startNow();
    }

    private static void attachView(ViewGroup parent, View view) {
        if (parent != null && view != null) {
            try {
                parent.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean detachView(View view) {
        if (view == null) {
            return false;
        }

        try {
            view.clearAnimation();
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

/*
 * Builds an endless, linear spin animation about the view's centre, one turn per 500 ms.
 */
package com.cmcm.livelock.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class LoadingAnimation{
        public static Animation createSpinAnimation() {
            // Animation.RESTART has the same value, 1, as RELATIVE_TO_SELF, so 0.5f puts each
            // pivot at the view's middle.
            RotateAnimation  spin = new RotateAnimation(0f, 359f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
            spin.setInterpolator(new LinearInterpolator());
            spin.setDuration(500);
            spin.setRepeatCount(Animation.INFINITE);
            return spin;
        }

}

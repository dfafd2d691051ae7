/*
 * Interface for an object that creates and cancels one cover animation.
 */
package com.cmcm.livelock.ui.cover.base;

import android.view.animation.Animation;

/**
 * 持有一个动画
 */
public interface CoverAnimationHolder {
    public Animation createAnimation();

    public void cancelAnimation();
}

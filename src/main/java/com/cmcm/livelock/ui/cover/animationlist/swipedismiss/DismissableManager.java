package com.cmcm.livelock.ui.cover.animationlist.swipedismiss;

/**
 * Decides which rows may be swiped away.
 */
public interface DismissableManager {
    boolean isDismissable(int position);
}

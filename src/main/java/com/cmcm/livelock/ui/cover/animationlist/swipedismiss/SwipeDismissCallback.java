package com.cmcm.livelock.ui.cover.animationlist.swipedismiss;

import android.view.ViewGroup;

/**
 * Told when a row has been swiped out of its list.
 */
public interface SwipeDismissCallback {

    /**
     * The swipe listener has been set up on this list.
     */
    void onHostAttached(ViewGroup hostView);

    /**
     * @param swipeDirection SwipeTouchListener.DIRECTION_LEFT or DIRECTION_RIGHT
     */
    void onDismissed(int position, int swipeDirection);
}

package com.cmcm.livelock.ui.cover.animationlist.swipedismiss;

import android.view.View;

import com.cmcm.livelock.ui.cover.animationlist.host.ListViewHost;

/**
 * Swipe-to-dismiss for the rows of a RecyclerView: a row flung out sideways is reported to the
 * callback, which removes (or restores) the item.
 */
public class SwipeDismissTouchListener extends SwipeTouchListener {

    private final SwipeDismissCallback callback;

    public SwipeDismissTouchListener(ListViewHost host, SwipeDismissCallback callback) {
        super(host);
        this.callback = callback;
    }

    @Override
    public void initialize() {
        super.initialize();
        if (callback != null) {
            callback.onHostAttached(host.getViewGroup());
        }
    }

    @Override
    protected void onSwipedOut(View swipeView, int position, int direction) {
        if (callback != null) {
            callback.onDismissed(position, direction);
        }
        // The row is recycled or rebound by the adapter; it comes back at rest.
        restoreView(swipeView);
    }
}

package com.cmcm.livelock.ui.widget.listView;

/**
 * Hears the scrolling of a list: state as RecyclerView.SCROLL_STATE_*, offsets in pixels.
 */
public interface ListScrollListener {
    void onScrollStateChanged(int state);

    void onScrolled(int dx, int dy);
}

package com.cmcm.livelock.ui.widget.listView;

/**
 * Hears the scrolling of a list.
 */
public interface ListScrollListener {
}

package com.cmcm.livelock.ui.widget.listView;

/**
 * Hears clicks on list rows.
 */
public interface ListEventListener {
}

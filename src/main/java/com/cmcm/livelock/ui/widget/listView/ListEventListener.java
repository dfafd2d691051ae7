package com.cmcm.livelock.ui.widget.listView;

import android.view.View;

/**
 * Hears clicks on list rows.
 */
public interface ListEventListener {
    void onItemClick(View view, int position);
}

package com.cmcm.livelock.ui.cover.animationlist.host;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The list a swipe listener works on.
 */
public interface ListViewHost {
    ViewGroup getViewGroup();

    /**
     * The row under a point in the list's coordinates, or null.
     */
    View findChildViewAt(int x, int y);

    RecyclerView.ViewHolder getChildViewHolder(View child);

    RecyclerView.Adapter getAdapter();
}

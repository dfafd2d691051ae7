/*
 * Exposes a DynamicListView through the ListViewHost interface, the form in which the
 * swipe-dismiss listener receives it. Each method passes straight through to the list.
 * findChildViewAt widens its ints to floats and returns null when no child lies under the point.
 */
package com.cmcm.livelock.ui.cover.animationlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.cover.animationlist.host.ListViewHost;

public class DynamicListViewHost implements ListViewHost {
    private final DynamicListView listView;
    
    @Override
    public ViewGroup getViewGroup() {
        return getListView();
    }

    public DynamicListViewHost(DynamicListView listView) {
        this.listView = listView;
    }
    
    public DynamicListView getListView() {
        return listView;
    }
    
    @Override
    public View findChildViewAt(int x, int y) {
        return listView.findChildViewUnder(x, y);
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View child) {
        return listView.getChildViewHolder(child);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return listView.getAdapter();
    }
}

/*
 * Each time scrolling stops, measures how many pixels of each visible row are on screen and picks
 * the tallest. If that row differs from the adapter's getState, it hides controls, moves play mode
 * to the row, binds the row's holder when it is a VideoPlayer, and shows controls again. Adapters
 * that are not a PlayerController are left alone.
 */
package com.cmcm.livelock.ui.widget.listView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.livelock.bean.PlayerController;
import com.cmcm.livelock.bean.VideoPlayer;
import com.cmcm.livelock.ui.widget.listView.visibility.VisibleRangeHelper;

/**
 * Joins a list to an adapter that plays one row at a time (PlayerController): when the list comes
 * to rest, playback moves to the row that shows most.
 */
public class ListAdapterWrapper extends RecyclerView.OnScrollListener {

    private final RecyclerView.Adapter adapter;
    /**
     * Reused for every measurement so nothing is allocated per row.
     */
    private final Rect visibleRect = new Rect();

    public ListAdapterWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            moveToVisibleRow(recyclerView);
        }
    }

    private void moveToVisibleRow(RecyclerView recyclerView) {
        if (!(adapter instanceof PlayerController) || recyclerView.getLayoutManager() == null) {
            return;
        }
        PlayerController controller = (PlayerController) adapter;
        VisibleRangeHelper helper = VisibleRangeHelper.of(recyclerView);
        int first = helper.findFirstVisiblePosition();
        int last = helper.findLastVisiblePosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int best = first;
        // Starting below zero lets a row with no visible pixels still win if it is the only one.
        // Ties keep the earlier row, and if every holder is missing, first is used.
        int bestHeight = -1;
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            View view = holder.itemView;
            int height = view.getLocalVisibleRect(visibleRect) ? visibleRect.height() : 0;
            if (height > bestHeight) {
                bestHeight = height;
                best = i;
            }
        }
        // When the best position matches getState, no controls are touched.
        if (best == controller.getState()) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(best);
        controller.hideControls();
        controller.setPlayMode(best);
        if (holder instanceof VideoPlayer) {
            controller.bindPlayer((VideoPlayer) holder);
        }
        controller.showControls();
    }
}

/*
 * Wraps a RecyclerView in a FrameLayout so an inflated empty view can sit beside it. An observer
 * on the current adapter reacts to whole-set changes, inserts and removes by clearing the
 * load-more flag and re-checking emptiness. Every scroll calls checkLoadMore, which calls the
 * listener when the last adapter position is visible. It then sets loadingMore so the listener is
 * not called again until the adapter reports new data. Paging stays off until enableLoadMore is
 * called.
 */
package com.cmcm.livelock.ui.widget.listView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.livelock.ui.widget.listView.visibility.VisibleRangeHelper;

/**
 * A RecyclerView with an empty view (shown while the adapter has no rows) and load-more paging:
 * the listener is told once when the last row comes into sight, and again after new rows arrive.
 */
public class UltimateRecyclerView extends FrameLayout {

    /**
     * Empty view policy: the empty view replaces the list while the adapter is empty.
     */
    public static final int EMPTY_VIEW_POLICY = 0;

    private final RecyclerView recyclerView;
    private View emptyView;
    private int emptyViewPolicy = EMPTY_VIEW_POLICY;
    private RecyclerView.Adapter adapter;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    /**
     * Set from a loadMore call until the next adapter data event, so scrolling at the end does not
     * call the listener again.
     */
    private boolean loadingMore;

    /**
     * Handles whole-set changes, inserts and removes; each one resets paging and re-checks
     * emptiness.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Every scroll, in any direction, re-checks paging.
                checkLoadMore();
            }
        });
    }

    public RecyclerView get() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter newAdapter) {
        // Unregistering the old adapter stops its events from reaching this view after it is
        // replaced.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        adapter = newAdapter;
        recyclerView.setAdapter(newAdapter);
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    /**
     * Inflates the empty view from a layout; policy is EMPTY_VIEW_POLICY.
     */
    public void setEmptyView(int layoutId, int policy) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyViewPolicy = policy;
        // Inflating with this as parent gives FrameLayout params without attaching. The view is
        // then added after the list, so it draws on top.
        emptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(emptyView);
        updateEmptyView();
    }

    public void addAdapterWrapper(ListAdapterWrapper wrapper) {
        recyclerView.addOnScrollListener(wrapper);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    private void onDataChanged() {
        // Any data event ends a pending load, even one the load did not cause, such as a removal.
        loadingMore = false;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // With any other policy, both views are left as they are.
        if (emptyView == null || emptyViewPolicy != EMPTY_VIEW_POLICY) {
            return;
        }
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the list laid out while it is hidden.
        recyclerView.setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null || adapter == null) {
            return;
        }
        int lastVisible = VisibleRangeHelper.of(recyclerView).findLastVisiblePosition();
        int count = adapter.getItemCount();
        // With 20 rows, a last visible position of 19 triggers loadMore(20, 19). An empty adapter
        // never triggers.
        if (count > 0 && lastVisible >= count - 1) {
            loadingMore = true;
            loadMoreListener.loadMore(count, lastVisible);
        }
    }
}

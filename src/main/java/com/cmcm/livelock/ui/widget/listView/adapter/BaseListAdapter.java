package com.cmcm.livelock.ui.widget.listView.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.widget.listView.ListEventListener;
import com.cmcm.livelock.ui.widget.listView.ListScrollListener;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, one row layout. Subclasses bind rows in onBindViewHolder and may
 * make their own holders in createHolder.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected int layoutId;
    protected List<T> items = new ArrayList<>();
    private ListEventListener eventListener;
    private ListScrollListener scrollListener;
    private final RecyclerView.OnScrollListener scrollForwarder = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (scrollListener != null) {
                scrollListener.onScrolled(dx, dy);
            }
        }
    };

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = createHolder(parent, viewType);
        if (eventListener != null) {
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (eventListener != null && position != RecyclerView.NO_POSITION) {
                        eventListener.onItemClick(v, position);
                    }
                }
            });
        }
        return holder;
    }

    /**
     * Makes the holder of a row; by default a BaseViewHolder over the layout given to the
     * constructor.
     */
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public abstract void onBindViewHolder(BaseViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the items.
     */
    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends items after the current ones.
     */
    public void addItems(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Rebinds one row; positions outside the list are ignored.
     */
    public void refreshItem(int position) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Hears row clicks (row views that the subclass gives its own click listener are not heard).
     */
    public void setEventListener(ListEventListener listener) {
        eventListener = listener;
    }

    /**
     * Hears the scrolling of the lists this adapter is attached to.
     */
    public void setScrollListener(ListScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollForwarder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollForwarder);
        super.onDetachedFromRecyclerView(recyclerView);
    }
}

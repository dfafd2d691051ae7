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

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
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
     * Rebinds one row; positions outside the list are ignored.
     */
    public void refreshItem(int position) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Row click and scroll listeners, for the subclasses that take them to override.
     */
    public void setEventListener(ListEventListener listener) {
    }

    public void setScrollListener(ListScrollListener listener) {
    }
}

/*
 * Row holder that keeps each child view it looks up by id, so later lookups of the same id skip
 * findViewById.
 */
package com.cmcm.livelock.ui.widget.listView.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder that caches the views it looks up by id.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // An id with no view stores null, so it is searched again on the next call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void setText(int id, CharSequence text) {
        // The id must name a TextView or the cast throws. An id with no view is skipped.
        TextView textView = (TextView) getView(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Click on the whole row.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}

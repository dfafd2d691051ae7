/*
 * Shows a list of cards in a RecyclerView, each with an optional icon, a title and a divider.
 * setItems takes a private copy of the caller's list and redraws everything. Items of type 6
 * report view type 1 and are treated as headers, but both view types inflate the same layout. A
 * tap on a card is passed to the registered CardClickListener along with the bound CardItem.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.settings.ui.widget.icon.PathIconDrawable;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter {

    private CardClickListener clickListener;
    private List<CardItem> items;

    /**
     * The new ArrayList is a shallow copy, so later adds or removes on the caller's list do not
     * reach the adapter. A null or empty list is stored as null, and getItemCount then returns 0.
     */
    public void setItems(List<CardItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            items = null;
        } else {
            items = new ArrayList<>(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the view itself. Header and normal
        // rows share this layout.
        return new CardHolder(inflater.inflate(R.layout.cv, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int index) {
        // Guards the case where the items were cleared while a bind was still pending.
        if (items == null || items.isEmpty()) {
            return;
        }
        final CardItem item = items.get(index);
        CardHolder holder = (CardHolder) h;
        // The icon is optional. A null icon clears the image view's drawable.
        if (holder.iconView != null) {
            holder.iconView.setImageDrawable(item.icon);
        }
        holder.titleView.setText(item.text);
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives it. The item is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCardClick(v, item);
                }
            }
        });
        // This hides the divider or sets it back to visible.
        holder.dividerView.setVisibility(shouldHideDivider(index) ? View.INVISIBLE : View.VISIBLE);
    }

    //Divider is hidden for header items and for the second-to-last item.
    private boolean shouldHideDivider(int position) {
        // For example, with 5 items the card at position 3 hides its divider and the last card at
        // position 4 keeps it. With a single item, size - 2 is -1, so no position matches.
        return items == null || items.isEmpty() ||
                getItemViewType(position) == 1 || position == items.size() - 2;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderItem(position) ? 1 : 0;
    }

    private boolean isHeaderItem(int position) {
        // Positions outside the list count as non-headers, which gives view type 0.
        return items != null && position < items.size() && items.get(position).type == 6;
    }

    public void setClickListener(CardClickListener l) {
        clickListener = l;
    }

    /**
     * Looks up the three child views once for each inflated card, so binding does not search the
     * view tree again.
     */
    private static class CardHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;
        private final View dividerView;

        public CardHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.o0);
            titleView = (TextView) view.findViewById(R.id.o1);
            dividerView = view.findViewById(R.id.o2);
        }
    }

    public interface CardClickListener {
        void onCardClick(View v, CardItem item);
    }

    /**
     * Plain mutable data. A type of 6 makes the card a header.
     */
    public static class CardItem {
        public int type;
        public PathIconDrawable icon;
        public String text;

        public CardItem(int type, PathIconDrawable icon, String text) {
            this.type = type;
            this.icon = icon;
            this.text = text;
        }
    }
}

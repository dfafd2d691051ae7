/*
 * Feeds grouped notifications to a RecyclerView. View types come from MessageTypeResolver, and
 * holders come from MessageHolderFactory with the adapter's messageCallback as their click
 * listener. Binding is passed on to the holder's bind and recycling to its recycle, so each holder
 * clears its views before reuse.
 */
package com.cmcm.livelock.ui.cover.message;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.ui.cover.animationlist.DynamicArrayAdapter;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.List;

public class MessageAdapter extends DynamicArrayAdapter<GroupedNotification> {
    private boolean pendingUpdate = false;

    public MessageAdapter(List<GroupedNotification> messages) {
        super(messages);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list returns type 0 instead of indexing into items.
        if (items.size() == 0) {
            return 0;
        } else {
            GroupedNotification notification = items.get(position);

            return MessageTypeResolver.resolveType(notification);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageHolder messageHolder = MessageHolderFactory.createHolder(parent, viewType, this);
        messageHolder.setClickListener(messageCallback);
        return messageHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The RecyclerView calls this when it takes a row back for reuse, so the holder's own
        // recycle runs before the next bind.
        recycleHolder((MessageHolder) holder);
    }

    private void recycleHolder(MessageHolder holder) {
        if (holder == null)
            return;
        holder.recycle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolder messageHolder = (MessageHolder) holder;
        int itemCount = getItemCount();
        // With no items, nothing is bound and the attempt is written to the message log instead.
        if (itemCount > 0) {

            messageHolder.bind(getItem(position));
        } else {
            SystemInfoLogger.writeLog("message", "onBindViewHolder fail" );
        }

    }
}

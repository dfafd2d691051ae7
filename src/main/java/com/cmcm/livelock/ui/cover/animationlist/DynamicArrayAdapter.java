/*
 * Base RecyclerView adapter that keeps its rows in a mutable list and reports each list edit to
 * its observers. Every edit method changes the list first and then calls one of the Safe notify
 * wrappers, which catch any Throwable, log it to SystemInfoLogger and logcat, and carry on.
 * Subclasses supply the view holders and binding, and can read messageCallback once a caller has
 * set it.
 */
package com.cmcm.livelock.ui.cover.animationlist;

import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cmcm.livelock.ui.cover.message.MessageClickListener;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicArrayAdapter<T> extends RecyclerView.Adapter {
    /**
     * The list passed to the constructor is stored as is, so changes the caller makes to it later
     * are seen by the adapter without any notification being sent.
     */
    protected List<T> items;

    protected DynamicArrayAdapter(List<T> items) {
        // A null list becomes an empty ArrayList, so getItemCount and the edit methods never see a
        // null list.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<T>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it stays with the slot and not with the item: after a move or
        // removal, a different item has the same id.
        return position;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public void addItem(int pos, T item) {
        // A pos outside 0..size throws from List.add before any notification is sent.
        items.add(pos, item);
        notifyItemInsertedSafe(pos);
    }

    public T removeItem(int pos) {
        T remove = null;
        // A pos at or past the end returns null and sends nothing. A negative pos still reaches
        // List.remove and throws.
        if (pos >= items.size()) {
            return remove;
        }
        remove = items.remove(pos);
        notifyItemRemovedSafe(pos);

        return remove;
    }

    public void clear() {
        // The size is read before clearing because the removed range needs the old count; after
        // clear() it would be zero.
        int size = items.size();
        items.clear();
        notifyItemRangeRemovedSafe(0, size);
    }

    public void moveItem(int oldPos, int newPos) {
        // When both positions are equal, only a change is reported. Otherwise the item is removed
        // and then inserted, with newPos counted in the shortened list. For example, [a,b,c] with
        // move(0,2) gives [b,c] and then [b,c,a]. An oldPos past the end does nothing.
        if (oldPos == newPos) {
            notifyItemChangedSafe(oldPos);
        } else if (oldPos < items.size()) {
            T item = items.remove(oldPos);
            notifyItemRemovedSafe(oldPos);

            items.add(newPos, item);
            notifyItemInsertedSafe(newPos);
        }
    }

    public void notifyItemChangedSafe(int pos) {
        // Any Throwable, including Errors, is caught here, so a failed notification leaves the
        // list already changed and the views possibly out of step with it.
        try {
            super.notifyItemChanged(pos);
        } catch (Throwable e) {
            SystemInfoLogger.writeLog("ArrayAdapter", "notifyItemChanged error:" + e.toString());
            Log.e("ArrayAdapter", "notifyItemChanged error:", e);
        }
    }

    public void notifyDataSetChangedSafe() {
        try {
            super.notifyDataSetChanged();
        } catch (Throwable e) {
            SystemInfoLogger.writeLog("ArrayAdapter", "notifyDataSetChanged error:" + e.toString());
            Log.e("ArrayAdapter", "notifyDataSetChanged error:", e);
        }
    }

    public void notifyItemInsertedSafe(int pos) {
        try {
            super.notifyItemInserted(pos);
        } catch (Throwable e) {
            SystemInfoLogger.writeLog("ArrayAdapter", "notifyItemInserted error:" + e.toString());
            Log.e("ArrayAdapter", "notifyItemInserted error:", e);
        }
    }

    public void notifyItemRemovedSafe(int pos) {
        try {
            super.notifyItemRemoved(pos);
        } catch (Throwable e) {
            SystemInfoLogger.writeLog("ArrayAdapter", "notifyItemRemoved error:" + e.toString());
            Log.e("ArrayAdapter", "notifyItemRemoved error:", e);
        }
    }

    public void notifyItemRangeRemovedSafe(int start, int count) {
        try {
            super.notifyItemRangeRemoved(start, count);
        } catch (Throwable e) {
            SystemInfoLogger.writeLog("ArrayAdapter", "notifyItemRangeRemoved error:" + e.toString());
            Log.e("ArrayAdapter", "notifyItemRangeRemoved error:", e);
        }
    }

    /**
     * Listener for message clicks that subclasses can use. It stays null until setMessageCallback
     * is called.
     */
    protected MessageClickListener messageCallback;

    public void setMessageCallback(MessageClickListener messageCallback) {

        this.messageCallback = messageCallback;
    }
}

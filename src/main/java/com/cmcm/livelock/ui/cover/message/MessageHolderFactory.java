/*
 * Inflates layout c_ without attaching it to the parent, since RecyclerView adds item views
 * itself, and wraps it in a NormalMessageHolder.
 */
package com.cmcm.livelock.ui.cover.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.R;

public class MessageHolderFactory {

    public static MessageHolder createHolder(ViewGroup parent, int itemViewType, MessageAdapter adapter) {
    // The view type is dropped here, so every type gets the same kind of holder.
    return createHolder(parent,adapter);
    }

    public static MessageHolder createHolder(ViewGroup parent, MessageAdapter adapter) {

        // Create the holder
        View view = LayoutInflater.from(parent.getContext()).inflate(
            R.layout.c_, parent, false);
        MessageHolder holder = new NormalMessageHolder(view, adapter);
        return holder;
    }
}

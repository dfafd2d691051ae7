/*
 * Extends the collection video list with selection rules for "current" items, meaning items whose
 * type is 1. A current item shows a current tip and has its index forced to 0 on every bind. A
 * long press never toggles a current item into the selection. Selection changes are reported to an
 * optional VideoListener.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.settings.b.VideoListener;
import com.cmcm.livelock.settings.ui.widget.ListItemLayout;

public class SelectableCollectionAdapter extends CollectionVideoAdapter {

    private VideoListener listener;

    public void setSelectionListener(VideoListener l) {
        listener = l;
    }

    @Override
    public void onVideoBound(CollectionVideoInfo info, RecyclerView.ViewHolder holder, int pos) {
        super.onVideoBound(info, holder, pos);
        boolean current = (info.getType() == 1);
        ListItemLayout itemLayout = ((ItemHolder) holder).itemLayout;
        itemLayout.setCurrentTip(current);
        // The forced 0 is written back into the info object as well as into the row status, so
        // later checks such as the tap guard see the same value.
        int status = current ? 0 : info.getIndex();
        info.setIndex(status);
        itemLayout.setStatus(status);
    }

    @Override
    public void onVideoTapped(CollectionVideoInfo info, ListItemLayout itemLayout, int pos) {
        super.onVideoTapped(info, itemLayout, pos);
        // A current item is forwarded only while its index is 0, and binding keeps it at 0.
        if (info.getType() == 1 && info.getIndex() != 0) {
            return;
        }
        if (listener != null) {
            listener.onVideoSelected(info);
        }
    }

    @Override
    public void onSelectionCountChanged(CollectionVideoInfo info, ListItemLayout itemLayout, int pos) {
        // Reports the size of the inherited selectedVideos collection. Nothing is reported while
        // that collection is null.
        if (listener != null && selectedVideos != null) {
            listener.onIndexSelected(selectedVideos.size());
        }
    }

    @Override
    public void onVideoLongPressed(CollectionVideoInfo info, ListItemLayout itemLayout, int pos) {
        super.onVideoLongPressed(info, itemLayout, pos);
        setMode(1);
        boolean current = (info.getType() == 1);
        if (!current) {
            toggleSelection(info, itemLayout);
        }
        if (listener != null) {
            // A long press on a current item still enters mode 1 but selects nothing, so it
            // reports 0. Any other item is toggled and reports 1.
            listener.onIndexSelected(current ? 0 : 1);
        }
    }
}

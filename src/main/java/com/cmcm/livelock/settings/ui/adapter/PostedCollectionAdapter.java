/*
 * Extends the collection video list for already-posted videos. Taps, long presses and
 * selection-count changes are forwarded to an optional VideoListener. Each bound row shows a
 * posted tip when CommunityExtraInfoManager has extra info for its video id.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.community.manager.CommunityExtraInfoManager;
import com.cmcm.livelock.settings.b.VideoListener;
import com.cmcm.livelock.settings.ui.widget.ListItemLayout;

public class PostedCollectionAdapter extends CollectionVideoAdapter {

    private VideoListener listener;

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoTapped(CollectionVideoInfo info, ListItemLayout itemLayout, int pos) {
        // The base handling runs first, then the listener is told which video was tapped.
        super.onVideoTapped(info, itemLayout, pos);
        if (listener != null) {
            listener.onVideoSelected(info);
        }
    }

    @Override
    public void onSelectionCountChanged(CollectionVideoInfo info, ListItemLayout itemLayout, int pos) {
        // The reported count is the current size of the inherited selectedVideos collection.
        // Nothing is reported while that collection is null.
        if (listener != null && selectedVideos != null) {
            listener.onIndexSelected(selectedVideos.size());
        }
    }

    @Override
    public void onVideoLongPressed(CollectionVideoInfo info, ListItemLayout itemLayout, int pos) {
        super.onVideoLongPressed(info, itemLayout, pos);
        // A long press switches to mode 1 and toggles the pressed item. It then reports a count of
        // 1 without reading selectedVideos.
        setMode(1);
        toggleSelection(info, itemLayout);
        if (listener != null) {
            listener.onIndexSelected(1);
        }
    }

    @Override
    public void onVideoBound(CollectionVideoInfo info, RecyclerView.ViewHolder holder, int pos) {
        super.onVideoBound(info, holder, pos);
        // Checked on every bind, so the tip follows the manager's current state each time the row
        // is redrawn.
        boolean posted = CommunityExtraInfoManager.getInstance().hasExtraInfo(info.getVideoId());
        ((CollectionVideoAdapter.ItemHolder) holder).itemLayout.setPostedTip(posted);
    }
}

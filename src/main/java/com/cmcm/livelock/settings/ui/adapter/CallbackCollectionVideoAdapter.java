/*
 * Extends CollectionVideoAdapter to pass taps and selection changes to an optional VideoListener.
 * A long press switches to mode 1, selects the pressed item and reports a count of one; later
 * toggles report the size of selectedVideos.
 */
package com.cmcm.livelock.settings.ui.adapter;

import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.settings.b.VideoListener;
import com.cmcm.livelock.settings.ui.widget.ListItemLayout;

public class CallbackCollectionVideoAdapter extends CollectionVideoAdapter {

    protected VideoListener listener;

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoTapped(CollectionVideoInfo videoInfo, ListItemLayout itemLayout, int position) {
        super.onVideoTapped(videoInfo, itemLayout, position);
        if (listener != null) {
            listener.onVideoSelected(videoInfo);
        }
    }

    @Override
    public void onSelectionCountChanged(CollectionVideoInfo videoInfo, ListItemLayout itemLayout, int position) {
        // selectedVideos stays null until the first toggleSelection, so no count is reported
        // before that.
        if (listener != null && selectedVideos != null) {
            listener.onIndexSelected(selectedVideos.size());
        }
    }

    @Override
    public void onVideoLongPressed(CollectionVideoInfo videoInfo, ListItemLayout itemLayout, int position) {
        super.onVideoLongPressed(videoInfo, itemLayout, position);
        // setMode(1) clears the selection and sets every item's index to 1. toggleSelection then
        // moves this item from 1 to 2 and adds it, which makes the reported count exactly 1.
        setMode(1);
        toggleSelection(videoInfo, itemLayout);
        if (listener != null) {
            listener.onIndexSelected(1);
        }
    }
}

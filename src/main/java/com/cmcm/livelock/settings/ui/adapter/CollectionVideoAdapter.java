/*
 * RecyclerView adapter for a grid of collection videos, with a normal mode and a selection mode.
 * Each item's index serves as its display status: 0 in normal mode, and 1 (unselected) or 2
 * (selected) in selection mode. setMode writes that value to every item, and toggleSelection
 * switches an item between 1 and 2 while keeping selectedVideos in step. onBindViewHolder connects
 * each row's clicks to the hooks onVideoTapped, onVideoLongPressed and onSelectionCountChanged,
 * which do nothing here and are meant for subclasses.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.settings.ui.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectionVideoAdapter extends RecyclerView.Adapter {

    /**
     * Holds a copy of the caller's list in a CopyOnWriteArrayList, or null when the input is null
     * or empty.
     */
    List<CollectionVideoInfo> videos;
    /**
     * Created lazily by toggleSelection as a LinkedList, holding the selected items in the order
     * they were toggled on.
     */
    List<CollectionVideoInfo> selectedVideos;

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ListItemLayout itemLayout;

        public ItemHolder(View itemView) {
            super(itemView);
            itemLayout = (ListItemLayout) itemView.findViewById(R.id.cf);
        }
    }

    public void setVideos(List<CollectionVideoInfo> videos) {
        // Empty input is stored as null, which makes getItemCount return 0. The setMode(0) call
        // resets every item's index and refreshes the grid.
        if (videos == null || videos.isEmpty())
            this.videos = null;
        else
            this.videos = new CopyOnWriteArrayList<CollectionVideoInfo>(videos);
        setMode(0);
    }

    private int mode = 0;

    public void setMode(int mode) {
        // Mode 2 is never stored; it becomes 0. Every call clears the selection and writes the
        // mode as each item's index, so setMode(1) marks every item as 1 (unselected).
        if (mode == 2)
            mode = 0;
        if (selectedVideos != null)
            selectedVideos.clear();
        this.mode = mode;
        int status = mode;
        if (videos != null && !videos.isEmpty()) {
            for (CollectionVideoInfo video : videos) {
                video.setIndex(status);
            }
        }
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns null unless both lists are non-empty. Otherwise it copies the selection and clears
     * selectedVideos, without touching the items' indexes, so those items keep index 2 until the
     * next setMode.
     */
    public List<VideoInfo> takeSelectedVideos() {
        List<VideoInfo> result = null;
        if (videos != null && !videos.isEmpty() && selectedVideos != null && !selectedVideos.isEmpty()) {
            result = new ArrayList<VideoInfo>();
            result.addAll(selectedVideos);
            selectedVideos.clear();
        }
        return result;
    }

    public void toggleSelection(CollectionVideoInfo video, ListItemLayout itemLayout) {
        if (selectedVideos == null) {
            selectedVideos = new LinkedList<CollectionVideoInfo>();
        }
        // Items with index 0, as in normal mode, are left unchanged. The contains checks keep
        // duplicates out of selectedVideos.
        final int index = video.getIndex();
        if (index == 1) {
            video.setIndex(2);
            itemLayout.setStatus(2);
            if (!selectedVideos.contains(video)) {
                selectedVideos.add(video);
            }
        } else if (index == 2) {
            video.setIndex(1);
            itemLayout.setStatus(1);
            if (selectedVideos.contains(video)) {
                selectedVideos.remove(video);
            }
        }
    }

    /**
     * Returns 3 for every position, so all items take the same span.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 3;
        }
    };

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ItemHolder holder = new ItemHolder(inflater.inflate(R.layout.ck, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
        // With no data nothing is bound, which matches getItemCount returning 0 in that case.
        if (this.videos != null && !this.videos.isEmpty()) {
            final CollectionVideoInfo info = this.videos.get(position);
            final RecyclerView.ViewHolder holder = _holder;

            final ListItemLayout layout = ((ItemHolder) _holder).itemLayout;
            // The listeners below read this value captured at bind time, not the item's current
            // index, until the row is bound again.
            final int state = info.getIndex();

            layout.setImage(info.getVideoFrameUrl());
            layout.setCurrentTip(info.getCurrent() == 1);
            layout.setStatus(state);

            layout.setOnClickListener(new ListItemLayout.ItemActionListener() {
                @Override
                public void onActionClick(View v) {
                    handleItemClick(info, layout, holder);
                }

                @Override
                public void onImageClick(View v) {
                    // In normal mode a tap is reported as onVideoTapped; in selection mode it
                    // toggles the item and reports the new count.
                    if (state == 0) {
                        onVideoTapped(info, layout, holder.getAdapterPosition());
                    } else {
                        handleItemClick(info, layout, holder);
                    }
                }

                @Override
                public void onImageLongClick(View v) {
                    // Long presses act only in normal mode.
                    if (state == 0) {
                        onVideoLongPressed(info, layout, holder.getAdapterPosition());
                    }
                }
            });
            onVideoBound(info, _holder, position);
        }
    }

    private void handleItemClick(CollectionVideoInfo info, ListItemLayout layout, RecyclerView.ViewHolder holder) {
        toggleSelection(info, layout);
        // getAdapterPosition gives the row's current position rather than the position at bind
        // time, and it can be RecyclerView.NO_POSITION while the list is being updated.
        onSelectionCountChanged(info, layout, holder.getAdapterPosition());
    }

    public void onVideoBound(CollectionVideoInfo videoInfo, RecyclerView.ViewHolder _holder, int position) {

    }

    public void onVideoTapped(CollectionVideoInfo videoInfo, ListItemLayout itemLayout, int position) {

    }

    public void onSelectionCountChanged(CollectionVideoInfo videoInfo, ListItemLayout itemLayout, int position) {

    }

    public void onVideoLongPressed(CollectionVideoInfo videoInfo, ListItemLayout itemLayout, int position) {

    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }
}

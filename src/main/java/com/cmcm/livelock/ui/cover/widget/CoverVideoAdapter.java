/*
 * Supplies a grid of share targets, each shown as an app icon and label bound from a VideoItem
 * list. Tapping an icon first checks that the target package is installed. It then picks a video
 * URL from the item's VideoInfo and tells the selection listener which video was chosen. Finally
 * it shares either through the Facebook helper or through an intent aimed at the package. showTip
 * places its message using the parent captured while holders were created, so tips can appear only
 * after at least one holder exists.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.ui.cover.panel.BasePanel;
import com.cmcm.livelock.ui.dialog.TipHelper;
import com.cmcm.livelock.util.PackageUtils;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.image.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class CoverVideoAdapter extends RecyclerView.Adapter {

    public static class VideoItem {

        public CharSequence label;
        public Drawable icon;
        public String packageName;
        public VideoInfo videoInfo;

        public VideoItem(VideoInfo videoInfo, String packageName, CharSequence label, Drawable icon) {
            this.videoInfo = videoInfo;
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
        }

        public VideoItem() {
        }
    }

    /**
     * Every position reports a span size of 2, whatever the item.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 2;
        }
    };

    private List<VideoItem> items;
    private BasePanel.Listener selectionListener;
    private ViewGroup parentView;

    /**
     * Creates the backing list on first use, then replaces its contents with the given elements. A
     * null or empty argument leaves the current items and display untouched, so this cannot clear
     * the grid.
     */
    public void setItems(List<VideoItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        if (items != null && !items.isEmpty()) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(BasePanel.Listener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for showTip, which attaches tips to this parent's own parent.
        parentView = parent;
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.bg, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoItem item = items.get(position);

        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.iconView.setImageDrawable(item.icon);
        itemViewHolder.titleView.setText(item.label);

        // The listener is installed again on each bind, so a recycled holder acts on the item
        // bound to it last.
        itemViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = "VideoDecideActivity";

                // Null package info means the target app is not installed; a tip built from string
                // resource em with the item's label is shown instead of sharing.
                if (PackageUtils.getPackageInfo3(item.packageName) == null) {
                    showTip(itemViewHolder.iconView.getResources().getString(R.string.em, item.label));
                } else if (item.videoInfo == null) {
                    SystemInfoLogger.writeLog(tag, "mVideoInfo is null");
                } else {
                    String url;
                    VideoInfo videoInfo = item.videoInfo;
                    boolean tag_file;
                    // Local copies share the file path with tag_file true; otherwise the share URL
                    // is used with tag_file false.
                    if (videoInfo.getLocalCopy() == VideoInfo.LOCAL) {
                        url = videoInfo.getVideoLocalPath();
                        tag_file = true;
                    } else {
                        url = videoInfo.getVideoShareUrl();
                        tag_file = false;
                    }
                    // Community-version videos always use the download URL, overriding either
                    // choice above.
                    if (videoInfo.getCategoryId() == Category.COMMUNITY_VERSION) {
                        url = videoInfo.getVideoDownloadUrl();
                        tag_file = false;
                    }

                    // A null or empty URL is only logged; neither the listener nor any share is
                    // invoked.
                    if (url == null || url.isEmpty()) {
                        SystemInfoLogger.writeLog(tag, "video's local path is null");
                    } else {
                        if (selectionListener != null) {
                            selectionListener.onVideoChanged(item.videoInfo);
                        }
                        // Facebook's package goes through a dedicated helper; every other package
                        // gets a built share intent targeted at its package name.
                        if ("com.facebook.katana".equals(item.packageName)) {
                            ShareHelper.shareToFacebook(url, tag_file);
                        } else {
                            Intent intent = ShareHelper.buildShareIntent(url, tag_file);
                            ShareHelper.shareToPackage(itemViewHolder.iconView.getContext(), intent, item.packageName);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setItems first receives a non-empty list, since the list is created lazily.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the icon and title views looked up once per inflated row, so binding does no view
     * searches.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;

        ItemViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.i8);
            titleView = (TextView) view.findViewById(R.id.i9);
        }
    }

    private void showTip(String msg) {
        // parentView is the RecyclerView passed to onCreateViewHolder, so the tip goes into that
        // RecyclerView's parent. With 2000 ms, TipHelper keeps it opaque for 1000 ms, then fades
        // it over the next 1000 ms.
        TipHelper.show((ViewGroup) parentView.getParent(), msg, 2000, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }
}

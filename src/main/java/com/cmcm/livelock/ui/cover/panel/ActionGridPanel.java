/*
 * Shows a full-width grid of action entries for one video, each entry pairing the video with a
 * preset package, a label and an icon. The items are built from the current video and handed to a
 * six-span grid whose span sizes come from the adapter. The video may arrive before or after the
 * view exists: createView builds the items from whatever video is stored, and later setVideo calls
 * rebuild them. Show and hide only toggle the inner content view, and taps on the title bar ask
 * the listener to close.
 */
package com.cmcm.livelock.ui.cover.panel;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.cover.AppPackageLists;
import com.cmcm.livelock.ui.cover.widget.CoverVideoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 占满全宽面板
 */
class ActionGridPanel extends BasePanel {
    /**
     * Inner content view toggled by show and hide; the root returned by createView stays attached
     * and visible.
     */
    private View contentView;
    /**
     * Null until createView runs, which tells setVideo whether to rebuild the items now or leave
     * that to createView.
     */
    private CoverVideoAdapter adapter;
    private VideoInfo videoInfo;

    ActionGridPanel(Context context) {
        super(context);
    }

    @Override
    public void setVideo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        // Before createView the video is only stored, and createView builds the list from it.
        if (adapter != null) {
            adapter.setItems(buildItems());
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.dr, null);
        contentView = view.findViewById(R.id.ps);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pu);
        TitleBarLayout titleLayout = (TitleBarLayout) view.findViewById(R.id.ew);
        titleLayout.setBackVisibility(View.GONE);
        titleLayout.setStyle(0);
        // The listener field is read at click time, so one set after createView still receives
        // onClose.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        adapter = new CoverVideoAdapter();
        // Six spans per row; the adapter's lookup decides how many spans each item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(
                recyclerView.getContext(), 6);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter gets the listener as it is now, so setListener must come before createView,
        // which is the order PanelController.addPanel uses.
        adapter.setSelectionListener(listener);
        adapter.setItems(buildItems());
        return view;
    }

    @NonNull
    private List<CoverVideoAdapter.VideoItem> buildItems() {
        // With no video the list stays empty and the grid shows nothing.
        List<CoverVideoAdapter.VideoItem> items = new ArrayList<>();
        if (videoInfo != null) {
            Resources res = context.getResources();
            // Every entry shares the same video and differs only in package, label and icon;
            // indices 0 to 3 are always added.
            items.add(new CoverVideoAdapter.VideoItem(
                    videoInfo,
                    AppPackageLists.messagingAppPackages[0],
                    res.getString(R.string.gv),
                    res.getDrawable(R.drawable.jf)));
            items.add(new CoverVideoAdapter.VideoItem(
                    videoInfo,
                    AppPackageLists.messagingAppPackages[1],
                    res.getString(R.string.h8),
                    res.getDrawable(R.drawable.jj)));
            items.add(new CoverVideoAdapter.VideoItem(
                    videoInfo,
                    AppPackageLists.messagingAppPackages[2],
                    res.getString(R.string.jb),
                    res.getDrawable(R.drawable.jl)));
            items.add(new CoverVideoAdapter.VideoItem(
                    videoInfo,
                    AppPackageLists.messagingAppPackages[3],
                    res.getString(R.string.ja),
                    res.getDrawable(R.drawable.jk)));
            // The entry at index 4 is added only when getLocalCopy() equals VideoInfo.LOCAL.
            if (videoInfo.getLocalCopy() == VideoInfo.LOCAL) {
                items.add(new CoverVideoAdapter.VideoItem(
                        videoInfo,
                        AppPackageLists.messagingAppPackages[4],
                        res.getString(R.string.h7),
                        res.getDrawable(R.drawable.ji)));
            }
            // Index 5 always comes last, so a video that is not a local copy yields five items (0,
            // 1, 2, 3, 5) and a local one yields six.
            items.add(new CoverVideoAdapter.VideoItem(
                    videoInfo,
                    AppPackageLists.messagingAppPackages[5],
                    res.getString(R.string.gy),
                    res.getDrawable(R.drawable.jh)));
        }
        return items;
    }

    @Override
    public void show() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFullWidth() {
        // PanelController matches on this flag, so show(video, true) picks this panel.
        return true;
    }
}

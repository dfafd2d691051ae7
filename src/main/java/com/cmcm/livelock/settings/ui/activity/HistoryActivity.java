/*
 * Shows watch-history videos in a six-span grid and lets selected ones be removed. The videos are
 * read synchronously from VideoInfoModel each time the intent is read. Its flow follows
 * FavoriteActivity: focus gains reload unless onNewIntent just ran, adapter mode 1 is left by Back
 * or button ms, and mr confirms and removes the selection before broadcasting a cache refresh.
 * Title bar flags always go through setTitleBarFlags, and reports go through one lazily created
 * HistoryPageReport.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.report.HistoryPageReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.b.VideoListener;
import com.cmcm.livelock.settings.ui.adapter.SelectableCollectionAdapter;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.image.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends SwipeBackActivity implements
        View.OnClickListener, VideoListener {

    private RecyclerView recyclerView;
    private View emptyView;
    private SelectableCollectionAdapter adapter;
    private int source;
    private TitleBarLayout titleBar;
    private boolean skipRefresh;
    /**
     * Created on the first report and reused, so every event goes through the same builder.
     */
    private HistoryPageReport eventBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.a5);
        initViews();
        readIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 记录标志位，下一次onWindowFocusChanged时跳过刷新。
        setIntent(intent);
        skipRefresh = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Consumes the flag set by onNewIntent. Otherwise every focus gain, including the
            // first after onCreate, resets the title flags and reloads.
            if (skipRefresh) {
                skipRefresh = false;
            } else {
                setTitleBarFlags(0);
                readIntent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In adapter mode 1, Back only returns the adapter to mode 0 and resets the title flags,
        // leaving the page open.
        if (adapter != null && adapter.getMode() == 1) {
            setTitleBarFlags(0);
            adapter.setMode(0);
        } else {
            super.onBackPressed();
        }
    }

    private void setupWindow() {
        if (Build.VERSION.SDK_INT <= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void initViews() {
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.dx);
        emptyView = findViewById(R.id.dy);
        adapter = new SelectableCollectionAdapter();
        {
            TextView textView = (TextView) findViewById(R.id.dz);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.d2, 0, 0);
        }
        adapter.setSelectionListener(this);
        // Six spans per row, with item widths decided by the adapter's span size lookup.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVerticalFadingEdgeEnabled(false);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Videos load only when an intent exists; without the extra the source is 0.
        if (intent != null) {
            source = intent.getIntExtra("extra_source", 0);
            loadVideos();
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBarLayout) findViewById(R.id.dk);
        setTitleBarFlags(0);
        titleBar.setTitle(getString(R.string.g6));
        titleBar.setOnClickListener(this);
        int paddingLeft = titleBar.getPaddingLeft();
        int paddingTop = titleBar.getPaddingTop();
        int paddingRight = titleBar.getPaddingRight();
        int paddingBottom = titleBar.getPaddingBottom();
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getBaseContext());
        titleBar.setMinimumHeight(getResources()
                .getDimensionPixelSize(R.dimen.f3) + statusBarHeight);
        // Top padding and minimum height both grow by the status bar height, because the window
        // lays content out under the status bar.
        titleBar.setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom);
    }

    private void loadVideos() {
        // This read is synchronous. The adapter gets null when there is no history, and visibility
        // is then recomputed.
        List<VideoInfo> historyVideos = VideoInfoModel.getInstance().getHistoryVideos();
        if (adapter != null) {
            adapter.setVideos(toCollectionInfos(historyVideos));
        }
        updateEmptyState();
    }

    private List<CollectionVideoInfo> toCollectionInfos(List<VideoInfo> videoInfoList) {
        // Null or empty input yields null; otherwise each video is wrapped with a second argument
        // of 0, in input order.
        List<CollectionVideoInfo> collectionVideoInfoList = null;
        if (videoInfoList != null && !videoInfoList.isEmpty()) {
            collectionVideoInfoList = new ArrayList<>();
            for (VideoInfo videoInfo : videoInfoList) {
                collectionVideoInfoList.add(new CollectionVideoInfo(videoInfo, 0));
            }
        }
        return collectionVideoInfoList;
    }

    private void updateEmptyState() {
        // Shows the empty view when the adapter is missing or has no items, and the grid
        // otherwise, never both.
        if (!hasItems()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasItems() {
        return adapter != null && adapter.getItemCount() != 0;
    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {
        reportEvent((byte) 1);
        // Encrypted version 1 opens VideoPreviewActivityOld and anything else opens
        // VideoPreviewActivity2. Both get source, 2 and request code 1000, after action 1 is
        // reported.
        if (videoInfo.getEncryptedVersion() == 1) {
            VideoPreviewActivityOld.start(this, source, 2, videoInfo, 1000);
        } else {
            VideoPreviewActivity2.startForResult(this, source, 2, videoInfo, 1000);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Passes 352 or 96; setTitleBarFlags ORs in 1, so the bar receives 353 or 97.
        if (index > 0) {
            setTitleBarFlags(352);
        } else {
            setTitleBarFlags(96);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mf:
            case R.id.ch:
                finish();
                break;
            case R.id.mr:
                confirmDelete();
                break;
            case R.id.ms:
                // Button ms leaves adapter mode 1, setting the base title flags and reporting
                // action 3.
                setTitleBarFlags(0);
                reportEvent((byte) 3);
                if (adapter != null) {
                    adapter.setMode(0);
                }
                break;
            default:
                break;
        }
    }

    private void confirmDelete() {
        // The selection is taken before the dialog opens, and the positive button deletes that
        // captured list. A null selection shows a count of 0.
        final List<VideoInfo> selected = adapter.takeSelectedVideos();
        int count = selected == null ? 0 : selected.size();
        DialogHelper.showCountDialog(this, count, new DialogHelper.DialogActionAdapter() {
            @Override
            public void onPositive() {
                deleteVideos(selected);
            }
        });
    }

    private void deleteVideos(List<VideoInfo> selected) {
        // Title flags are reset and action 4 is reported before removal. The model is called only
        // for a non-empty list, while the broadcast and the visibility update always run.
        setTitleBarFlags(0);
        reportEvent((byte) 4);
        if (selected != null && !selected.isEmpty()) {
            VideoInfoModel.getInstance().removeHistoryVideos(selected);
        }
        sendRefreshBroadcast();
        updateEmptyState();
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        App.getInstance().sendBroadcast(intent);
    }

    private void reportEvent(byte action) {
        if (eventBuilder == null) {
            eventBuilder = new HistoryPageReport();
        }
        // The shared builder's fields are overwritten on every call, so video time is always 0 and
        // the id is "0" whatever an earlier event set.
        eventBuilder.setAction(action).setVideoTime(0).setVideoId("0").report(true);
    }

    private void setTitleBarFlags(int flags) {
        if (titleBar != null) {
            // Bit 1 is always added, so 96 becomes 97 and 0 becomes 1. Nothing happens before
            // titleBar is assigned.
            flags |= 1;
            titleBar.setDisplayFlags(flags);
        }
    }

}

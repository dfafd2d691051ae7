/*
 * Shows the user's collected videos in a six-span grid and lets them be opened or removed.
 * readIntent stores the source value and asks VideoInfoModel for collected videos asynchronously;
 * the callback wraps them for the adapter, and updateEmptyState switches between the grid and the
 * empty view. The adapter reports taps back through VideoListener, where onVideoSelected opens a
 * preview and onIndexSelected changes title bar flags. In adapter mode 1, Back and button ms
 * return the adapter to mode 0, while mr confirms and removes the selected videos and then
 * broadcasts a cache refresh.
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
import com.cmcm.livelock.report.CollectionPageReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.b.VideoListener;
import com.cmcm.livelock.settings.ui.adapter.CallbackCollectionVideoAdapter;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.image.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我喜欢的视频页面
 */
public class FavoriteActivity extends SwipeBackActivity implements
        View.OnClickListener, VideoListener {
    /**
     * Origin value from the "extra_source" extra, 0 when absent; it is passed to every report and
     * preview launch, and onDestroy resets it to 0.
     */
    private int source;
    private CallbackCollectionVideoAdapter adapter;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private TitleBarLayout titleBar;
    private boolean skipRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.c1);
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
        // The flag starts false, so the first focus gain after onCreate reloads a second time.
        // Each later gain, such as returning from a preview, resets the title flags to 1 and
        // reloads, except the one right after onNewIntent.
        if (hasFocus) {
            if (skipRefresh) {
                skipRefresh = false;
            } else {
                if (titleBar != null) {
                    titleBar.setDisplayFlags(1);
                }
                readIntent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In adapter mode 1, Back does not close the page; it restores title flags 1 and puts the
        // adapter back to mode 0.
        if (adapter != null && adapter.getMode() == 1) {
            if (titleBar != null) {
                titleBar.setDisplayFlags(1);
            }
            adapter.setMode(0);
        } else {
            // Any Throwable from the default Back handling is swallowed, so a failure there cannot
            // crash the page.
            try {
                super.onBackPressed();
            } catch (Throwable ignored) {
            }
        }
    }

    private void setupWindow() {
        // The translucent status flag is added only up to API 19. The layout-fullscreen flag, set
        // on every version, lets content draw under the status bar, and initTitleBar offsets that
        // with extra padding.
        if (Build.VERSION.SDK_INT <= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        source = 0;
    }

    private void initViews() {
        initRecycler();
        initTitleBar();
        emptyView = (TextView) findViewById(R.id.dz);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.d2, 0, 0);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra the source becomes 0; with no intent at all it keeps its old
            // value, and loadVideos still runs.
            source = intent.getIntExtra("extra_source", 0);
        }
        loadVideos();
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.dq);
        adapter = new CallbackCollectionVideoAdapter();
        adapter.setListener(this);
        // Six spans per row; the adapter's span size lookup decides how many spans each item
        // fills.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVerticalFadingEdgeEnabled(false);
    }

    private void initTitleBar() {
        titleBar = (TitleBarLayout) findViewById(R.id.dk);
        titleBar.setOnClickListener(this);
        int paddingLeft = titleBar
                .getPaddingLeft();
        int paddingTop = titleBar
                .getPaddingTop();
        int paddingRight = titleBar
                .getPaddingRight();
        int paddingBottom = titleBar
                .getPaddingBottom();
        // Status bar height is added to both the minimum height and the top padding. For example,
        // a 48 px f3 dimension, 8 px of top padding and a 24 px status bar give a 72 px minimum
        // height and 32 px of top padding.
        int statusBarHeihgt = DisplayUtil.getStatusBarHeight(getBaseContext());
        titleBar.setMinimumHeight(getResources()
                .getDimensionPixelSize(R.dimen.f3) + statusBarHeihgt);
        titleBar.setPadding(paddingLeft, paddingTop + statusBarHeihgt,
                paddingRight, paddingBottom);
        titleBar.setStyle(0);
        titleBar.setTitle(getString(R.string.g5));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Ids mf and ch both close the page, and mr starts the delete flow. Button ms leaves
            // mode 1, restores title flags 1 and reports action 3.
            case R.id.mf:
            case R.id.ch:
                finish();
                break;
            case R.id.mr:
                confirmDelete();
                break;
            case R.id.ms:
                titleBar.setDisplayFlags(1);
                CollectionPageReport.report((byte) 3, source, "0");
                if (adapter != null) {
                    adapter.setMode(0);
                }
                break;
            default:
                break;
        }
    }

    private void loadVideos() {
        // Loading is asynchronous, and both callbacks end in updateEmptyState. On failure the
        // adapter keeps its earlier videos and only visibility is recomputed.
        VideoInfoModel.getInstance()
                .loadCollectedVideos(new VideoInfoModel.CollectedVideosCallback() {
                    @Override
                    public void onSuccess(List<VideoInfo> videos) {
                        if (adapter != null) {
                            // This is null when nothing is collected, so setVideos can receive null
                            // rather than an empty list.
                            List<CollectionVideoInfo> collectionVideoInfoList = toCollectionInfos(videos);
                            adapter.setVideos(collectionVideoInfoList);
                        }
                        updateEmptyState();
                    }

                    @Override
                    public void onFailure() {
                        updateEmptyState();
                    }
                });
    }

    /**
     * Wraps each video in a CollectionVideoInfo with a second argument of 0, keeping input order;
     * for videos A and B it returns the wrapped A, then the wrapped B.
     */
    private List<CollectionVideoInfo> toCollectionInfos(List<VideoInfo> videoInfoList) {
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
        // Exactly one of the empty view and the grid is visible afterwards; with no adapter, the
        // empty view shows.
        if (!hasItems()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasItems() {
        return this.adapter != null && this.adapter.getItemCount() != 0;
    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {
        // Reports action 1, then picks the preview screen by encrypted version. Version 1 opens
        // VideoPreviewActivityOld and any other value opens VideoPreviewActivity2; both receive
        // source, 3 and request code 1000.
        CollectionPageReport.report((byte) 1, source, "0");
        if (videoInfo.getEncryptedVersion() == 1) {
            VideoPreviewActivityOld.start(this, source, 3, videoInfo, 1000);
        } else {
            VideoPreviewActivity2.startForResult(this, source, 3, videoInfo, 1000);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Any index above 0 sets title flags 353; an index of 0 or below sets 97.
        if (index > 0) {
            titleBar.setDisplayFlags(353);
        } else {
            titleBar.setDisplayFlags(97);
        }
    }

    private void confirmDelete() {
        // The selection is taken from the adapter before the dialog shows, and the positive button
        // acts on that captured list. A null list shows a count of 0.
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
        // An empty or null selection skips the model call, but the refresh broadcast, the
        // empty-state update and the action 4 report still run.
        if (selected != null && !selected.isEmpty()) {
            VideoInfoModel.getInstance().uncollectVideos(selected);
        }
        sendRefreshBroadcast();
        updateEmptyState();
        CollectionPageReport.report((byte) 4, source, "0");
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        App.getInstance().sendBroadcast(intent);
    }

}

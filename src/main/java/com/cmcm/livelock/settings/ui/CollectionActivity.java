/*
 * Grid of collected videos loaded from VideoLibrary, with an edit mode for deleting several at
 * once, driven by the title bar buttons. Data flows loadData, then loadCollection, then
 * adapter.setData, then updateEmptyState. It flows again after a new intent, but only when the
 * window next gains focus. The adapter reports video clicks through CollectionCallback, which
 * opens VideoPreviewActivity with request code 1000; its result removes or updates that item.
 * After a deletion, a broadcast asks for the video loader cache to be refreshed. source, read from
 * extra_source, goes with every stats report.
 */
package com.cmcm.livelock.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.common.ActivityUtil;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.stats.StatsReporter;
import com.cmcm.livelock.video.VideoLibrary;
import com.cmcm.livelock.video.VideoLoadListener;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends AppCompatActivity implements View.OnClickListener, CollectionCallback {

    /**
     * Created in initViews; every later use checks it for null.
     */
    CollectionAdapter adapter;

    private TitleBarLayout titleBar;
    private RecyclerView recyclerView;
    private View emptyView;

    private int source;
    /**
     * Set by onNewIntent and cleared by the next focus gain, which reloads once.
     */
    private boolean needReloadData;

    /**
     * A null context does nothing. CLEAR_TOP removes activities above an existing instance of this
     * screen. A nonzero extra_source also adds TASK_ON_HOME, so leaving the task returns to the
     * home screen. The whole bundle is copied into the extras.
     */
    public static void start(Context context, Bundle bundle) {
        if (context != null) {
            Intent intent = new Intent(context, CollectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (bundle != null) {
                int source = bundle.getInt("extra_source", 0);
                if (source != 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                }
                intent.putExtras(bundle);
            }
            ActivityUtil.startActivity(context, intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        needReloadData = true;
        // loadData reads getIntent(), so without setIntent a reload would still see the first
        // intent's extra_source.
        setIntent(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z);

        initViews();
        loadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before loading, so later focus changes do not reload again until
        // another intent arrives.
        if (needReloadData && hasFocus) {
            needReloadData = false;
            loadData();
        }
    }

    private void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.cl);

        recyclerView = (RecyclerView) findViewById(R.id.cm);
        emptyView = findViewById(R.id.cn);

        adapter = new CollectionAdapter();
        adapter.setCallback(this);
        // Six spans per row; the adapter's span size lookup decides how many spans each item
        // takes.
        GridLayoutManager lm = new GridLayoutManager(this, 6);
        GridLayoutManager.SpanSizeLookup ssl = adapter.getSpanSizeLookup();
        lm.setSpanSizeLookup(ssl);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        recyclerView.setVerticalFadingEdgeEnabled(false);
    }

    private void loadData() {
        // Every load resets the title bar to normal mode: edit shown, delete and cancel hidden.
        // This also applies to the reload after a new intent.
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.c1));
            setTitleButtons(View.VISIBLE, View.GONE);
            titleBar.setOnClickListener(this);
        }

        Intent intent = getIntent();
        source = intent.getIntExtra("extra_source", 0);

        loadCollection();
    }

    private void loadCollection() {
        // Both callbacks recompute the empty view. A failed load does not touch data the adapter
        // already holds.
        VideoLibrary.getInstance().loadCollections(new VideoLoadListener() {
            @Override
            public void onVideosLoaded(List<VideoInfo> videoList) {
                if (adapter != null) {
                    List<CollectionVideoInfo> results = CollectionActivity.this.convert(videoList);
                    adapter.setData(results);
                }

                updateEmptyState();
            }

            @Override
            public void onLoadFailed() {
                updateEmptyState();
            }
        });
    }

    final void updateEmptyState() {
        // Also counts as empty when the adapter is null, which shows the empty view.
        if (!hasItems()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null rather than an empty list for null or empty input. Each entry copies the
     * VideoInfo fields in order, with 0 as the last constructor argument.
     */
    private List<CollectionVideoInfo> convert(List<VideoInfo> videoInfos) {
        List<CollectionVideoInfo> collectionVideoInfos = null;

        if (videoInfos != null && !videoInfos.isEmpty()) {
            collectionVideoInfos = new ArrayList<>();
            for (VideoInfo videoInfo : videoInfos) {
                CollectionVideoInfo info = new CollectionVideoInfo(
                        videoInfo.getId(),
                        videoInfo.getVideoUrl(),
                        videoInfo.getVideoPath(),
                        videoInfo.getImageUrl(),
                        videoInfo.getTitle(),
                        videoInfo.getDescription(),
                        videoInfo.getCategory(),
                        videoInfo.getDuration(),
                        videoInfo.getWidth(),
                        videoInfo.getHeight(),
                        videoInfo.getFileSize(),
                        videoInfo.getType(),
                        0);
                collectionVideoInfos.add(info);
            }
        }
        return collectionVideoInfos;
    }

    @Override
    public void onClick(View view) {
        // fm finishes the screen. fn enters edit mode (adapter state 1) only when items exist. fp
        // cancels back to state 0. fo leaves edit mode and deletes. Each of fn, fp and fo reports
        // its own stat code: 2, 3 or 4.
        switch (view.getId()) {
            case R.id.fm:
                this.finish();
                break;
            case R.id.fn:
                if (hasItems()) {
                    StatsReporter.report((byte) 2, source, 0L);
                    setTitleButtons(View.GONE, View.VISIBLE);

                    if (adapter != null) {
                        adapter.setState(1);
                    }
                }
                break;
            case R.id.fp:
                setTitleButtons(View.VISIBLE, View.GONE);
                StatsReporter.report((byte) 3, source, 0L);

                if (adapter != null) {
                    adapter.setState(0);
                }
                break;
            case R.id.fo:
                setTitleButtons(View.VISIBLE, View.GONE);

                if (adapter != null) {
                    // State 2 is set before the selection is read. The broadcast and empty-state
                    // update still run when nothing was selected.
                    adapter.setState(2);
                    List<VideoInfo> deleteList = adapter.getSelectedVideos();
                    if (deleteList != null && !deleteList.isEmpty()) {
                        VideoLibrary.getInstance().deleteCollections(deleteList);
                    }
                }
                sendRefreshBroadcast();
                updateEmptyState();

                StatsReporter.report((byte) 4, source, 0L);
                break;
            default:break;
        }
    }

    /**
     * The first argument sets the edit button; the second sets delete and cancel. (VISIBLE, GONE)
     * is normal mode and (GONE, VISIBLE) is edit mode.
     */
    private void setTitleButtons(int normalVisibility, int editingVisibility) {
        if (titleBar != null) {
            titleBar.setEditButtonVisibility(normalVisibility);
            titleBar.setDeleteButtonVisibility(editingVisibility);
            titleBar.setCancelButtonVisibility(editingVisibility);
        }
    }

    private boolean hasItems() {
        return adapter != null && adapter.getItemCount() != 0;
    }

    @Override
    public void onVideoClick(VideoInfo videoInfo) {
        StatsReporter.report((byte) 1, source, 0L);
        // Request code 1000 is the one onActivityResult checks.
        VideoPreviewActivity.start(this, source, videoInfo, 1000);
    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without extras is ignored entirely, whatever its codes.
        if (data == null || data.getExtras() == null) {
            return;
        }

        if (requestCode == 1000) {
            VideoInfo deleteInfo = data.getParcelableExtra("result_delete_video_info");
            if (deleteInfo != null) {
                // Result code 100 removes the video by id, sends the refresh broadcast and
                // rechecks emptiness. 101 only updates the item in place. Any other code does
                // nothing.
                if (resultCode == 100) {
                    if (adapter != null) {
                        adapter.removeVideo(deleteInfo.getId());
                    }
                    sendRefreshBroadcast();
                    updateEmptyState();
                } else if (resultCode == 101) {
                    if (adapter != null) {
                        adapter.updateVideo(deleteInfo.getId());
                    }
                }
            }
        }
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        App.getInstance().sendBroadcast(intent);
    }
}

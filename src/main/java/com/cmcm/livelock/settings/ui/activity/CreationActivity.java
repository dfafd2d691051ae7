/*
 * Lists the user's own saved videos in a grid and supports adding new ones and deleting a
 * selection. Each time the window gains focus it rereads the intent extras and, if the user is
 * logged in and not yet synchronized, first pulls the remote list from page one, marks the account
 * synchronized and then queries local videos; otherwise it queries local videos directly.
 * isLoading blocks overlapping loads and is cleared only when the local query reports back.
 * Callbacks hold the activity through weak references and drop results once it is gone. Deletion
 * confirms the selected count, removes community-category videos on the server and their local
 * files after success, then deletes them from the local model.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.album.activity.VideoMediaStoreActivity;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.CollectionVideoInfo;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.community.manager.CommunityVideoLoaderManager;
import com.cmcm.livelock.community.manager.MyVideoManager;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.b.VideoListener;
import com.cmcm.livelock.settings.ui.adapter.PostedCollectionAdapter;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.image.DialogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreationActivity extends SwipeBackActivity implements View.OnClickListener,
        VideoListener {
    /**
     * Feeds the grid, keeps the current mode and selection, and reports taps back through the
     * VideoListener methods.
     */
    private PostedCollectionAdapter adapter;

    private TitleBarLayout titleBar;
    /**
     * True from the start of a load until the local query succeeds or fails; a sync error still
     * leads to a query, so it is cleared in that case too.
     */
    private boolean isLoading = false;
    private ViewGroup emptyView;
    private RecyclerView recyclerView;

    private static class VideoListCallback implements VideoInfoModel.CollectedVideosCallback {
        /**
         * A weak reference lets a finished activity be collected while a query is pending; the
         * result is then dropped.
         */
        private WeakReference<CreationActivity> activityRef;

        public VideoListCallback(CreationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(List<VideoInfo> list) {
            CreationActivity activity = activityRef.get();
            if (activity != null) {
                activity.onVideosLoaded(list);
            }
        }

        @Override
        public void onFailure() {
            CreationActivity activity = activityRef.get();
            if (activity != null) {
                activity.onVideosLoadFailed();
            }
        }
    }

    private static class SyncCallback implements MyVideoManager.MyVideoListCallback {
        private WeakReference<CreationActivity> activityRef;

        public SyncCallback(CreationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onComplete() {
            CreationActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSyncFinished();
            }
        }

        @Override
        public void onError(int status) {
            CreationActivity activity = activityRef.get();
            if (activity != null) {
                activity.reloadVideos(status);
            }
        }
    }

    /**
     * Read from the intent and forwarded to the media store and preview screens; reset to 0 on
     * destroy.
     */
    private int source;

    /**
     * start from which activity
     */
    private int startFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowFlags();
        setContentView(R.layout.a1);
        initViews();
        loadIntentData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next focus gain read the new extras in
        // loadIntentData.
        setIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus returns after other screens close, so the list reloads each time; isLoading
            // keeps a running load from being doubled.
            setTitleBarFlags(8);
            loadIntentData();
        }
    }

    @Override
    public void onBackPressed() {
        // In adapter mode 1, back resets the title bar and returns the adapter to mode 0 instead
        // of leaving the screen.
        if (adapter != null && adapter.getMode() == 1) {
            setTitleBarFlags(8);
            adapter.setMode(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        source = 0;
    }

    private void setupWindowFlags() {
        if (Build.VERSION.SDK_INT <= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Content is laid out under the status bar, so initTitleBar adds the status bar height to
        // the title bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void initViews() {
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.dq);
        emptyView = (ViewGroup) findViewById(R.id.dr);
        if (emptyView != null) {
            TextView emptyTxt = (TextView) emptyView.findViewById(R.id.ds);
            emptyTxt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.d9, 0, 0);
            emptyView.findViewById(R.id.dt).setOnClickListener(this);
        }

        adapter = new PostedCollectionAdapter();
        adapter.setListener(this);
        // Six spans per row; the adapter's span lookup decides how many of the six each item
        // takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVerticalFadingEdgeEnabled(false);
    }

    private void initTitleBar() {
        titleBar = (TitleBarLayout) findViewById(R.id.dk);
        titleBar.setTitle(getString(R.string.eh));
        titleBar.setOnClickListener(this);
        setTitleBarFlags(8);

        int paddingLeft = titleBar.getPaddingLeft();
        int paddingTop = titleBar.getPaddingTop();
        int paddingRight = titleBar.getPaddingRight();
        int paddingBottom = titleBar.getPaddingBottom();
        int statusH = DisplayUtil.getStatusBarHeight(App.getInstance());
        // Example: a status bar of 24 px and a dimension of 48 px give a minimum height of 72 px,
        // with 24 px added to the top padding below.
        titleBar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.f3) +
                statusH);

        //基于状态栏高度去padding
        titleBar.setPadding(paddingLeft, paddingTop + statusH, paddingRight, paddingBottom);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0, which also means finish does not open MainActivity.
            source = intent.getIntExtra("extra_source", 0);
            startFrom = intent.getIntExtra("extra_start_activity", 0);
        }
        syncIfNeeded();//同步
    }

    private void onSyncFinished() {
        //同步成功就设置同步状态
        ContentSettings.getInstance().setCommunitySynchronized(true);
        queryVideos();
    }

    private void reloadVideos(int status) {
        // A sync error still shows whatever is stored locally.
        queryVideos();
    }

    private void syncIfNeeded() {
        if (isLoading)
            return;

        // 已登录 && 尚未同步，则同步
        if (Account.getInstance().isLoggedIn() &&
                !ContentSettings.getInstance().isCommunitySynchronized()) {
            isLoading = true;

            // The page is reset first so a sync always starts from page one, even if an earlier
            // run stopped midway.
            MyVideoManager.getInstance().resetPage();//重置为第一页
            MyVideoManager.getInstance().loadMyVideos(new SyncCallback(this));
        } else {
            queryVideos();
        }
    }

    private void onVideosLoaded(List<VideoInfo> data) {
        if (adapter != null) {
            // A null or empty result reaches the adapter as null, not an empty list.
            List<CollectionVideoInfo> videoList = toCollectionList(data);
            adapter.setVideos(videoList);
        }
        updateEmptyState();
        isLoading = false;
    }

    private void onVideosLoadFailed() {
        updateEmptyState();
        isLoading = false;
    }

    private void queryVideos() {
        VideoInfoModel.getInstance().loadExistingLocalVideos(new VideoListCallback(this));
    }

    private void updateEmptyState() {
        // Returns early until both views are found.
        if (emptyView == null || recyclerView == null)
            return;

        // The empty view and the grid are shown in turn, based on the adapter's item count.
        if (!hasVideos()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            setTitleBarFlags(8);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setTitleBarFlags(8);
        }
    }

    private boolean hasVideos() {
        return adapter != null && adapter.getItemCount() != 0;
    }

    private List<CollectionVideoInfo> toCollectionList(List<VideoInfo> list) {
        // Returns null rather than an empty list for null or empty input; each video is wrapped
        // with a second argument of 0.
        List<CollectionVideoInfo> collectionList = null;
        if (list != null && !list.isEmpty()) {
            collectionList = new ArrayList<>();
            for (VideoInfo videoInfo : list) {
                collectionList.add(new CollectionVideoInfo(videoInfo, 0));
            }
        }
        return collectionList;
    }

    private void setTitleBarFlags(int flags) {
        if (titleBar != null) {
            // Bit 1 is always added, so 8 becomes 9, 96 becomes 97 and 352 becomes 353.
            titleBar.setDisplayFlags(flags | 1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ak:
            case R.id.dt:
                onAddClicked();
                break;

            case R.id.ch:
            case R.id.mf:
                finish();
                break;

            case R.id.mr:
                confirmDelete();
                break;

            case R.id.ms:
                setTitleBarFlags(8);
                if (adapter != null) {
                    adapter.setMode(0);
                }
                break;
        }
    }

    private void confirmDelete() {
        // The selection is taken before the dialog opens, and the shown count is 0 when it is
        // null.
        final List<VideoInfo> selected = adapter.takeSelectedVideos();
        DialogHelper.showCountDialog(this,
                selected == null ? 0 : selected.size(), new DialogHelper
                        .DialogActionAdapter() {
                    @Override
                    public void onPositive() {
                        deleteVideos(selected);
                    }
                });
    }

    private void deleteVideos(final List<VideoInfo> list) {
        setTitleBarFlags(8);
        // Server and file cleanup is started first, then the videos are removed from the local
        // model and the empty state is refreshed.
        deleteVideoFiles(list);
        if (list != null && !list.isEmpty()) {
            VideoInfoModel.getInstance().deleteVideos(list);
        }
        updateEmptyState();
    }

    private void deleteVideoFiles(final List<VideoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Server-side deletion needs a logged-in account; logged out, only the local model entries
        // are removed, by deleteVideos.
        if (!Account.getInstance().isLoggedIn()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        final Map<String, VideoInfo> videoMap = new HashMap<>();
        // Every video goes into the map, but only COMMUNITY_VERSION ones join the id string.
        // Example: community videos a and b plus another video c give "a,b", while the map holds
        // all three.
        for (int i = 0; i < list.size(); i++) {
            VideoInfo videoInfo = list.get(i);
            videoMap.put(videoInfo.getVideoId(), videoInfo);
            if (videoInfo.getCategoryId() == Category.COMMUNITY_VERSION) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(videoInfo.getVideoId());
            }
        }
        LogUtil.info("Community", "delete ids = " + sb.toString());
        if (!TextUtils.isEmpty(sb.toString())) {
            MyVideoManager.getInstance().deleteVideos(sb.toString(), new MyVideoManager
                    .DeleteVideosCallback() {

                @Override
                public void onSuccess(String[] id) {
                    // Only ids the server returns are handled; any id missing from the map is
                    // skipped.
                    if (id != null) {
                        for (String deleteId : id) {
                            VideoInfo deleteVideo = videoMap.get(deleteId);
                            if (deleteVideo == null) {
                                continue;
                            }
                            String path = deleteVideo.getVideoLocalPath();
                            if (!TextUtils.isEmpty(path)) {
                                File deleteFile = new File(path);
                                if (deleteFile.exists()) {
                                    boolean deleteResult = deleteFile.delete();
                                    LogUtil.info("Community", "delete file result : "
                                            + deleteResult + ", videoId = " + deleteVideo
                                            .getVideoId());
                                }
                            }
                            // Runs even when the video had no local path or file, so the community
                            // cache always drops the id.
                            CommunityVideoLoaderManager.getInstance().deleteVideo2(deleteId);
                        }
                    }
                }

                @Override
                public void onError(int status) {
                    //now do nothing
                }
            });
        }
    }

    private void onAddClicked() {
        Intent intent = getIntent();
        if (intent != null && intent.getIntExtra("extra_source", 0) == 1) {
        }
        openMediaStore();
    }

    private void openMediaStore() {
        Intent intent = new Intent(this, VideoMediaStoreActivity.class);
        // Passes on the source read from the intent so the picker knows where it was opened from.
        intent.putExtra("extra_source", source);
        startActivity(intent);
    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {
        // Opens the preview for the tapped video with this screen's source and a fixed value of 4.
        VideoPreviewActivity2.startEncrypted(this, source, 4, videoInfo, false);
    }

    @Override
    public void onIndexSelected(int activeCount) {
        // A selection count above 0 switches to flag set 352 and zero switches to 96.
        if (activeCount > 0) {
            setTitleBarFlags(352);
        } else {
            setTitleBarFlags(96);
        }
    }

    @Override
    public void finish() {
        // When started with a value of 1, MainActivity is opened with a fixed bundle before this
        // screen closes.
        if (startFrom == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_source", 1);
            bundle.putInt("start_activity", 5);
            MainActivity.start(this, bundle, true);
        }
        super.finish();
    }

    public static void start(Context context, int startFrom) {
        Intent intent = new Intent(context, CreationActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top, which gets the intent
        // in onNewIntent instead of a new copy being made.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_start_activity", startFrom);
        context.startActivity(intent);
    }
}

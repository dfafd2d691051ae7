/*
 * Shows the videos of one VideoFolder in a three-column grid, with a date header before each run
 * of same-day videos. start() passes the folder as a Parcelable extra. loadIntentData reads it,
 * sets the title and hands the flat AlbumItem list from buildItems to VideoGridAdapter, whose span
 * lookup lets headers fill a row. Tapping a video reports the choice and opens VideoCropActivity,
 * forwarding the "extra_source" value. onCreate must call initViews before loadIntentData, because
 * loading writes to titleBar and adapter.
 */
package com.cmcm.livelock.album.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.album.adapter.VideoGridAdapter;
import com.cmcm.livelock.album.bean.AlbumItem;
import com.cmcm.livelock.album.bean.VideoFolder;
import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.report.CreationReport;
import com.cmcm.livelock.settings.ui.activity.VideoCropActivity;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.DateUtil;
import com.cmcm.livelock.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the videos of one folder, grouped under date headers.
 */
public class VideoAlbumActivity extends SwipeBackActivity implements View.OnClickListener {

    private static String folderKey = "folder_key";
    private RecyclerView recyclerView;
    private TitleBarLayout titleBar;
    private VideoGridAdapter adapter;

    /**
     * The folder travels as a Parcelable extra; sourceType is later forwarded to VideoCropActivity
     * and to the creation report.
     */
    public static void start(Context context, VideoFolder folder, int sourceType) {
        Intent intent = new Intent(context, VideoAlbumActivity.class);
        intent.putExtra(folderKey, folder);
        intent.putExtra("extra_source", sourceType);
        context.startActivity(intent);
    }
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.ac);
        initViews();
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        VideoFolder folder = intent.getParcelableExtra(folderKey);
        sourceType = intent.getIntExtra("extra_source", 0);
        // Expects the activity to have been opened through start(), since without the folder extra
        // folder is null here.
        List<VideoData> videos = folder.getVideos();
        titleBar.setTitle(folder.getName());
        if(videos == null || videos.size() == 0){
            onNoVideos();
            return;
        }
        adapter.setItems(buildItems(videos));
    }

    private void onNoVideos() {
    }

    private void setupWindow() {
        // On API 19 and lower the status bar is also made translucent. The layout-fullscreen flag
        // below applies on every version and lets content run under the status bar, which
        // initViews offsets.
        if (Build.VERSION.SDK_INT <= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ch:
            case R.id.mf:
                finish();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.ex);
        titleBar = (TitleBarLayout) findViewById(R.id.ew);
        titleBar.setOnClickListener(this);

        // add padding for status bar
        int horizontalPaddingLeft = titleBar.getPaddingLeft();
        int verticalPaddingTop = titleBar.getPaddingTop();
        int horizontalPaddingRight = titleBar.getPaddingRight();
        int verticalPaddingBottom = titleBar.getPaddingBottom();
        // Example: a 24 px status bar and an 8 px original top padding give a top padding of 32 px
        // and a minimum height of 24 px plus the f3 dimension, keeping the title below the status
        // bar.
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getBaseContext());
        titleBar.setMinimumHeight(statusBarHeight
                + getResources().getDimensionPixelSize(R.dimen.f3));
        titleBar.setPadding(horizontalPaddingLeft, verticalPaddingTop
                         + statusBarHeight, horizontalPaddingRight, verticalPaddingBottom);

        // The column count 3 must match the header span in VideoGridAdapter's span lookup, or
        // headers would not fill a row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoGridAdapter(this, layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnVideoClickListener(new VideoGridAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoData videoData) {
                openCrop(videoData);
            }
        });
    }

    private void openCrop(VideoData video) {
        // The report is sent before the crop screen starts; reportVideoSelected swallows any
        // exception, so a failed report never blocks navigation.
        reportVideoSelected(video);

        Intent intent = new Intent(this, VideoCropActivity.class);
        intent.putExtra("extra_source", this.sourceType);
        intent.putExtra("extra_video_info_data", video);
        startActivity(intent);
    }

    private void reportVideoSelected(VideoData video) {
        try {
            String videoSize = video.getWidth() + "x" + video.getHeight();
            CreationReport.report(sourceType, (byte) 4, (int) video.getDuration(), 0, videoSize, (short)0);
        } catch(Exception ex) {
        }
    }

    /**
     * Keeps the given order and emits one item per video, preceded by a header when needsHeader
     * says so. Example: days A, A, B give header A, video, video, header B, video, five items.
     * Headers compare only with the previous video, so an unsorted A, B, A yields three headers.
     */
    public List<AlbumItem> buildItems(List<VideoData> videos) {
        List<AlbumItem> items = new ArrayList<>();
        AlbumItem item;
        int length = videos.size();
        int addedCount = 0;
        for (int i = 0; i < length; i++) {
            VideoData video = videos.get(i);
            if (needsHeader(addedCount, items, video)) {
                item = new AlbumItem();
                item.setName(DateUtil.formatSlashDate(video.getDateAdded()));
                item.setHeader(true);
                items.add(item);
                addedCount += 1;
            }
            item = new AlbumItem();
            item.setHeader(false);
            item.setVideo(video);
            items.add(item);
            addedCount += 1;
        }
        return items;
    }

    /**
     * From buildItems, addedCount always equals items.size(), so last is the newest item, and the
     * first call returns true.
     */
    private boolean needsHeader(int addedCount, List<AlbumItem> items, VideoData current) {
        boolean needsHeader;
        if (addedCount == 0) {
            needsHeader = true;
        } else {
            int last = addedCount - 1;
            if (items.get(last).isHeader()) {
                needsHeader = false;
            } else {
                needsHeader = DateUtil.isDifferentDay(items.get(last).getVideo().getDateAdded(), current.getDateAdded());
            }
        }
        return needsHeader;
    }
}

/*
 * Shows a paged list of audio tracks and starts NewRecordActivity with the one the user picks.
 * setup() maps the launching source to a report type and wires the adapter's selection and
 * playback callbacks to ShootReport events. It also hooks load-more to loadAudioList(), which
 * fetches through the shared AudioLoaderManager and hands each non-empty result to the adapter.
 * The adapter is detached on pause and released after a track is chosen and on destroy.
 */
package com.cmcm.livelock.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.AudioInfo;
import com.cmcm.livelock.download.AudioLoaderManager;
import com.cmcm.livelock.media.ui.NewRecordActivity;
import com.cmcm.livelock.report.ShootReport;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.player.AudioListAdapter;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;

import java.util.List;

public class MusicListActivity extends SwipeBackActivity {

    private UltimateRecyclerView recyclerView;
    private AudioListAdapter adapter;
    private TitleBarLayout titleBar;
    /**
     * Constant third argument for every ShootReport event sent from this screen.
     */
    private final byte sourceFlag = 0;
    private byte sourceType;
    private AudioLoaderManager.AudioListCallback downloadListener;
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a8);
        initViews();
        setup();
    }

    private void setup() {
        // key_from maps to the report type as 0 to 1, 1 to 2, and anything else to 0. With no
        // extra, source defaults to 1, so sourceType becomes 2.
        source = getIntent().getIntExtra("key_from", 1);
        switch (source) {
            case 0:
                sourceType = 1;
                break;
            case 1:
                sourceType = 2;
                break;
            default:
                sourceType = 0;
                break;
        }
        adapter = new AudioListAdapter(this);
        adapter.setRecyclerView(recyclerView.get());
        adapter.setSelectListener(new AudioListAdapter.OnAudioSelectedListener() {
            @Override
            public void onAudioSelected(AudioInfo info) {
                Intent intent = new Intent(MusicListActivity.this, NewRecordActivity.class);
                intent.putExtra("extra_only_video", true);
                intent.putExtra("extra_music_url", info.getAudioLocalPath());
                // The raw source value, not sourceType, is passed on to the recording screen.
                intent.putExtra("extra_source", source);
                startActivity(intent);
                // The adapter is released once the recording screen starts, and onDestroy later
                // calls the same release again.
                MusicListActivity.this.releaseAdapter();
            }
        });
        // Each playback and download event is reported with its own code. Play toggles and play
        // requests use 3, play clicks 8 and stop 7. Download click, success and failure use 4, 5
        // and 6.
        adapter.setCallback(new AudioListAdapter.AudioItemCallback() {
            @Override
            public void onPlayToggled(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 3, sourceFlag);
            }

            @Override
            public void onPlayRequested(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 3, sourceFlag);
            }

            @Override
            public void onStopClicked(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 7, sourceFlag);
            }

            @Override
            public void onDownloadClick(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 4, sourceFlag);
            }

            @Override
            public void onDownloadSuccess(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 5, sourceFlag);
            }

            @Override
            public void onDownloadFailed(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 6, sourceFlag);
            }

            @Override
            public void onPlayClick(AudioInfo info) {
                ShootReport.report(sourceType, (byte) 8, sourceFlag);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.enableLoadMore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                loadAudioList();
            }
        });
        // The loader is a shared singleton, so it is reset here before this screen's first load.
        AudioLoaderManager.getInstance().reset();
        loadAudioList();
    }

    private void loadAudioList() {
        // A request goes out only when hasMore() returns false. The listener is created once and
        // reused for every later call, including those from load-more.
        if (!AudioLoaderManager.getInstance().hasMore()) {
            if (downloadListener == null) {
                downloadListener = new AudioLoaderManager.AudioListCallback() {
                    @Override
                    public void onLoaded(List<AudioInfo> data) {
                        // Each result is the whole list loaded so far; null or empty ones leave
                        // the adapter as it is.
                        if (!isEmpty(data)) {
                            adapter.setItems(data);
                        }
                    }
                };
            }
            AudioLoaderManager.getInstance().loadAudios(downloadListener);
        }
    }

    private boolean isEmpty(List<?> list){
        return list == null || list.size() == 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) adapter.onDetach();
    }

    private void initViews() {
        recyclerView = (UltimateRecyclerView) findViewById(R.id.e_);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.get().getItemAnimator()).setSupportsChangeAnimations(false);
        titleBar = (TitleBarLayout) findViewById(R.id.e9);
        // A click anywhere on the title bar closes the screen.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicListActivity.this.finish();
            }
        });
        recyclerView.setEmptyView(R.layout.b8, UltimateRecyclerView.EMPTY_VIEW_POLICY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the listener reference and releasing the adapter frees what this screen holds
        // once it is destroyed.
        downloadListener = null;
        releaseAdapter();
    }

    private void releaseAdapter(){
        if (adapter != null) adapter.release();
    }
}

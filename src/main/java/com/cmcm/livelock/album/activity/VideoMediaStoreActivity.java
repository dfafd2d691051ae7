/*
 * Lists the device's video folders and lets the user open one or start creating an album. onCreate
 * builds the views and reads the launch extras; loadFolders then subscribes to VideoFolderLoader,
 * sorts the resulting folders with VideoFolderComparator and gives them to VideoFolderAdapter, or
 * shows the empty view. A folder tap opens VideoAlbumActivity and the create-album entry opens
 * VideoGuideActivity, both with the static sourceType, which onResume rereads and onStop clears.
 * finish() also starts MainActivity when the screen was opened from the cover.
 */
package com.cmcm.livelock.album.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.cmcm.livelock.R;
import com.cmcm.livelock.album.VideoFolderComparator;
import com.cmcm.livelock.album.VideoFolderLoader;
import com.cmcm.livelock.album.adapter.VideoFolderAdapter;
import com.cmcm.livelock.album.bean.VideoFolder;
import com.cmcm.livelock.report.CreationReport;
import com.cmcm.livelock.report.ShootReport;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.settings.ui.activity.VideoGuideActivity;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;
import com.cmcm.livelock.util.DisplayUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoMediaStoreActivity extends SwipeBackActivity implements View.OnClickListener {
	private boolean startByCover = false;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An already running instance that receives this extra closes instead of showing the list
		// again.
		boolean directToCreationFragment = intent.getBooleanExtra("extra_direct_to_creation_fragment", false);
		if (directToCreationFragment) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		setContentView(R.layout.ae);

		titleBar = (TitleBarLayout) findViewById(R.id.ew);
		titleBar.setTitle(getString(R.string.g0));
		titleBar.setOnClickListener(this);

		// add padding for status bar
		int horizontalPaddingLeft = titleBar.getPaddingLeft();
		int verticalPaddingTop = titleBar.getPaddingTop();
		int horizontalPaddingRight = titleBar.getPaddingRight();
		int verticalPaddingBottom = titleBar.getPaddingBottom();
		int statusBarHeight = DisplayUtil.getStatusBarHeight(getBaseContext());
		titleBar.setMinimumHeight(statusBarHeight
				+ getResources().getDimensionPixelSize(R.dimen.f3));
		titleBar.setPadding(horizontalPaddingLeft, verticalPaddingTop
				+ statusBarHeight, horizontalPaddingRight, verticalPaddingBottom);

		recyclerView = (RecyclerView) findViewById(R.id.f1);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new VideoFolderAdapter(this);
		recyclerView.setAdapter(adapter);
		emptyView = findViewById(R.id.f2);
		adapter.setOnFolderClickListener(new VideoFolderAdapter.OnFolderClickListener() {
			@Override
			public void onFolderClick(VideoFolder folder) {
				VideoAlbumActivity.start(VideoMediaStoreActivity.this, folder, sourceType);
			}

			@Override
			public void onCreateAlbumClick() {
				CreationReport.report(sourceType, (byte) 2, 0, 0, "", (short)0);
				openGuide();
			}
		});
		Intent intent = getIntent();
		if(intent!=null){
			sourceType = intent.getIntExtra("extra_source", 0);
			// startByCover is read before the finish() call below, because the overridden finish()
			// checks it to decide whether to start MainActivity.
			startByCover = intent.getBooleanExtra("extra_start_by_cover",false);
			boolean directToCreationFragment = intent.getBooleanExtra("extra_direct_to_creation_fragment", false);
			if (directToCreationFragment) {
				finish();
			}
		}
		// hasHeader and the adapter's showHeader both come from canShowHeader, so the placeholder
		// folder inserted in onNext and the header view type at position 0 appear together or not
		// at all.
		hasHeader = canShowHeader();
		loadFolders();
	}

	private void reportPageShown() {
		CreationReport.report(sourceType, (byte) 1, 0, 0, "", totalVideoCount);
	}

	/**
	 * Static, so it is shared by every instance; folder clicks and reports read its value at the
	 * moment they fire.
	 */
	public static int sourceType = 0;
	public static String[] projection = new String[]{
			MediaStore.Images.Media.DATA
	};
	private RecyclerView recyclerView;
	private VideoFolderAdapter adapter;
	private TitleBarLayout titleBar;
	private boolean hasHeader;
	private View emptyView;
	/**
	 * Declared short, and the += in onNext narrows each sum, so a total above 32767 wraps.
	 */
	private short totalVideoCount;
	/**
	 * Kept so onDestroy can unsubscribe and stop callbacks into a destroyed activity.
	 */
	private Subscription loadSubscription;

	public static boolean canShowHeader() {
        return true;
	}

	/**
	 * Loads the video folders and updates the ui.
	 */
	private void loadFolders() {
		loadSubscription = VideoFolderLoader
				.loadVideoFolders(VideoMediaStoreActivity.this)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Map<String, VideoFolder>>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						showEmptyView();
					}

					@Override
					public void onNext(Map<String, VideoFolder> result) {
						if (result != null && !result.isEmpty()) {
							Set<String> keys = result.keySet();
							List<VideoFolder> folders = new ArrayList<VideoFolder>();
							for (String key : keys) {
								VideoFolder folder = result.get(key);
								// The sum feeds the page-shown report, which runs after this loop
								// so that it covers every folder.
								totalVideoCount += folder.getVideos().size();
								folders.add(folder);
							}
							Collections.sort(folders, new VideoFolderComparator());
							if (!hasHeader) {
								// an empty folder at position 0 is shown as the create-album header
								VideoFolder virFolder = new VideoFolder();
								folders.add(0, virFolder);
							}
							reportPageShown();
							adapter.setItems(folders);
							showContent();
						} else {
							showEmptyView();
						}
					}
				});
	}

	private void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	private void showContent() {
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	private void openGuide() {
		boolean clickTitlebar = true;
		new ShootReport().setIsFrom((byte) 1).report(clickTitlebar);

		Intent intent = new Intent(this, VideoGuideActivity.class);
		intent.putExtra("extra_source", sourceType);
		startActivity(intent);
	}

	private void setupWindow() {
		if (Build.VERSION.SDK_INT <= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		// onNewIntent does not call setIntent, so getIntent still returns the launch intent here,
		// and its source is restored after onStop cleared it.
		super.onResume();
		Intent intent = getIntent();
		if (intent != null) {
			sourceType = intent.getIntExtra("extra_source", 0);
		}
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

	@Override
	protected void onStop() {
		super.onStop();
		// onResume sets this again from the intent.
		sourceType = 0;
	}

	@Override
	protected void onDestroy() {
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
        super.onDestroy();
	}

	@Override
	public void finish() {
		// This override is also reached from onCreate and onNewIntent. Whenever it runs with
		// startByCover set, MainActivity is started before the screen closes.
		if(startByCover){
			MainActivity.start(this, null, true);
		}
		super.finish();
	}
}

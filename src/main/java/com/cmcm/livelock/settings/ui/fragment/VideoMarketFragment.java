/*
 * Shows one category's videos in a paged list, with a spinning loading indicator and an empty view
 * with a retry button. onViewCreated builds the views, resets the loader for the category and
 * requests the first page; scrolling near the end requests more while the loader reports another
 * page. Every request goes through loadVideos, which checks connectivity and the loading flag, and
 * results return through a weakly held callback into onVideosLoaded. Screen states are set through
 * setViewState, which records the state so onResume can restart the spinner. A Wi-Fi broadcast
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.cmcm.livelock.settings.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.download.MarketVideoLoaderManager;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.ui.widget.listView.ListAdapterWrapper;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.e.a.VideoMarketAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoMarketFragment extends BaseMainFragment {

	/**
	 * Read from the arguments in onCreate and may be null; then no request is sent and only a log
	 * line is written.
	 */
	private Category category;

	private View rootView;
	private LinearLayout emptyContainer;
	private RelativeLayout loadingLayout;
	private ImageView refreshIcon;
	private TextView retryButton;
	private TextView loadingText;
	private UltimateRecyclerView listView;
	/**
	 * Created with the application context when the fragment is constructed and kept for the
	 * fragment's lifetime; initViews attaches it to the list.
	 */
	private VideoMarketAdapter adapter = new VideoMarketAdapter(App.getInstance());
	private WifiStateReceiver wifiReceiver;
	private ObjectAnimator rotateAnimator;
	/**
	 * Last state given to setViewState; onResume reads it because onPause stops the spinner
	 * without changing the state.
	 */
	private ViewState viewState;
	/**
	 * Created in initViews, which must run before the first loadVideos call since that passes it
	 * to the loader.
	 */
	private VideoListCallback videoCallback;

	/**
	 * Copied from loadVideos' argument when a request is sent, so only a user retry shows a toast
	 * when the result is empty; scroll loads and the first load stay silent.
	 */
	private boolean showErrorToast;
	/**
	 * Set when a request starts and cleared when its result arrives. While it is true, loadVideos
	 * sends no new request, so repeated scroll events cannot stack requests.
	 */
	private volatile boolean loading = false;

	public VideoMarketFragment() {
		LogUtil.info("VideoMarketFragment", "video market fragment onCreate:" + this);
	}

	/**
	 * Runs for success and failure alike. A non-empty list replaces the adapter items and returns
	 * to NORMAL; a null or empty result keeps the items already listed and shows the error view
	 * only when the list has none.
	 */
	private void onVideosLoaded(List<VideoInfo> videos) {
		loading = false;
		hideLoading();
		if (videos != null && videos.size() > 0) {
			if (adapter != null) {
				adapter.setItems(videos);
			}
			setViewState(ViewState.NORMAL);
		} else {
			if (showErrorToast) {
				Toast.makeText(App.getAppContext(), R.string.d2, Toast.LENGTH_SHORT).show();
			}
			if (adapter == null || adapter.getItemCount() == 0) {
				setViewState(ViewState.ERROR);
			}
		}
	}

	/**
	 * The category travels in the arguments bundle so a recreated fragment still has it; onCreate
	 * reads it back under the same key.
	 */
	public static VideoMarketFragment newInstance(Category category) {
		Bundle bundle = new Bundle();
		VideoMarketFragment fragment = new VideoMarketFragment();
		bundle.putParcelable("key_category", category);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Offline, no request is sent: the list stays if it has items, else the error view shows.
	 * Online, a request is sent only when none is pending; a null category ends in NORMAL with a
	 * log line instead.
	 */
	private void loadVideos(boolean showError) {
		if (!NetworkUtils.isNetworkConnected(App.getAppContext())) {
			if (showError) {
				Toast.makeText(App.getAppContext(), R.string.df, Toast.LENGTH_SHORT).show();
			}
			if (adapter != null && adapter.getItemCount() > 0) {
				setViewState(ViewState.NORMAL);
			} else {
				setViewState(ViewState.ERROR);
			}
		} else {
			if (!loading) {
				showErrorToast = showError;
				if (category != null) {
					// Set before the call so scroll events arriving before the result cannot send
					// a second request.
					loading = true;
					MarketVideoLoaderManager.getInstance().loadCategory(videoCallback, category.getId());
				} else {
					setViewState(ViewState.NORMAL);
					SystemInfoLogger.writeLog("MarketVideoLoaderManager", "VideoMarketFragment loadDate category is Null !");
				}
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceStatel) {
		super.onCreate(savedInstanceStatel);
		category = getArguments().getParcelable("key_category");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.cj, null);
		return rootView;
	}

	private void initViews(View root) {

		listView = (UltimateRecyclerView) root.findViewById(R.id.n2);
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.setEmptyView(R.layout.b8, UltimateRecyclerView.EMPTY_VIEW_POLICY);
		listView.addAdapterWrapper(new ListAdapterWrapper(adapter));
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
				RecyclerView.LayoutManager lm = recyclerview.getLayoutManager();
				if (lm instanceof LinearLayoutManager) {
					LinearLayoutManager llm = (LinearLayoutManager) lm;
					// Example: first visible 30, 10 children, 55 items gives 30 + 10 = 40, which
					// is at least 55 - 20 = 35, so the next page is asked for.
					int firstVisibleItem = llm.findFirstVisibleItemPosition();
					int totalItemCount = llm.getItemCount();

					// load the next page when the list is close to its end
					if (firstVisibleItem + llm.getChildCount() >= totalItemCount - 20) {
						// hasNextPage stops requests once the last page is in; loadVideos still
						// drops the call if a request is pending.
						if (category != null && MarketVideoLoaderManager.getInstance().hasNextPage(category.getId())) {
							loadVideos(false);
						}
					}
				}
			}
		});

		((SimpleItemAnimator) listView.get().getItemAnimator()).setSupportsChangeAnimations(false);
		listView.setAdapter(adapter);

		loadingLayout = (RelativeLayout) root.findViewById(R.id.n8);
		refreshIcon = (ImageView) root.findViewById(R.id.n9);
		loadingText = (TextView) root.findViewById(R.id.n_);
		emptyContainer = (LinearLayout) root.findViewById(R.id.n3);
		retryButton = (TextView) root.findViewById(R.id.n7);
		// Shows the spinner with its text first; offline, loadVideos at once replaces it with the
		// error view and a toast.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setViewState(ViewState.REFRESH);
				loadVideos(true);
			}
		});

		videoCallback = new VideoListCallback(this);

		setViewState(ViewState.NORMAL);
	}

	private void setViewState(ViewState state) {
		viewState = state;
		applyViewState(viewState);
	}

	/**
	 * Each state sets both overlays, so switching never leaves a stale one visible.
	 */
	private void applyViewState(ViewState state) {
		switch (state) {
			case NORMAL:
				hideEmptyView();
				hideLoading();
				break;
			case LOADING:
				showLoading(false);
				hideEmptyView();
				break;
			case REFRESH:
				showLoading(true);
				hideEmptyView();
				break;
			case ERROR:
				showEmptyView();
				hideLoading();
				break;
		}
	}

	/**
	 * startRotation replaces any running animator, so repeated calls leave one spinner.
	 */
	private void showLoading(boolean text) {
		if (text) {
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.VISIBLE);
		startRotation(refreshIcon);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		stopRotation();
	}

	@Override
	public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		LogUtil.info("VideoMarketFragment"," onViewCreated" + this);
		initViews(root);
		// The loader is reset for this category before the first request, and the spinner shows
		// without text while it runs.
		if (category != null) {
			MarketVideoLoaderManager.getInstance().resetForCategory(category.getId());
			setViewState(ViewState.LOADING);
			loadVideos(false);
		} else {
			SystemInfoLogger.writeLog("MarketVideoLoaderManager", "VideoMarketFragment onViewCreated category is Null !");
		}
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	/**
	 * The data argument is ignored; this only marks the adapter focused and resumed.
	 */
	@Override
	public void setData(Object data) {
		LogUtil.info("VideoMarketFragment", "video list fragment " + this +" on refresh adapter:" + adapter);
		if (adapter != null) {
			adapter.onFocus();
			adapter.onResume();
		}
	}

	/**
	 * The adapter is released but stays in the field.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (adapter != null) {
			adapter.release();
		}
		stopRotation();
	}

	/**
	 * Resumes or pauses the adapter as the page is shown or hidden, matching onResume, which
	 * resumes it only for a visible page.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.info("VideoMarketFragment", "video list fragment " + this +" on user visible hint :" + adapter + " is visible:" + isVisibleToUser);

		if (isVisibleToUser) {
			if (adapter != null) {
				adapter.onResume();
			}
		} else {
			if (adapter != null) {
				adapter.onPause();
			}
		}
	}

	private void showEmptyView() {
		if (emptyContainer != null) {
			emptyContainer.setVisibility(View.VISIBLE);
		}
	}

	private void hideEmptyView() {
		if (emptyContainer != null) {
			emptyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * One full turn takes 1000 ms at constant speed and repeats until stopRotation cancels it.
	 */
	private void startRotation(View view) {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
		rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0.0F, 360.0F);

		rotateAnimator.setDuration(1000);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
		rotateAnimator.start();
	}

	private void stopRotation() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
	}

	/**
	 * The spinner is restarted only for LOADING or REFRESH, because onPause cancels it whatever
	 * the state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.info("VideoMarketFragment", "video list fragment " + this +" on resume adapter:" + adapter);

		if (adapter != null) {
			adapter.refreshCommunityInfo();
		}

		registerWifiReceiver();
		if (viewState == ViewState.LOADING || viewState == ViewState.REFRESH) {
			startRotation(refreshIcon);
		}
		if (adapter != null && getUserVisibleHint()) {
			adapter.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterWifiReceiver();
		stopRotation();

		if (adapter != null) {
			adapter.onPause();
		}
	}

	/**
	 * Makes a new receiver on each call, and unregisterWifiReceiver removes the latest one, so
	 * calls must alternate as onResume and onPause do.
	 */
	private void registerWifiReceiver() {
		wifiReceiver = new WifiStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		Activity activity = getActivity();
		if (activity != null) {
			activity.registerReceiver(wifiReceiver, intentFilter);
		}
	}

	private void unregisterWifiReceiver() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.unregisterReceiver(wifiReceiver);
		}
	}

	/**
	 * Static and holding the fragment weakly so a pending request does not keep it alive. If the
	 * fragment exists but is no longer added, only the loading flag is cleared so later loads are
	 * not blocked.
	 */
	private static class VideoListCallback implements MarketVideoLoaderManager.ListCallback {

		private WeakReference<VideoMarketFragment> fragmentRef;

		public VideoListCallback(VideoMarketFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onLoaded(List<VideoInfo> videos) {
			if (fragmentRef != null) {
				VideoMarketFragment fragment = fragmentRef.get();
				if (fragment != null && fragment.isAdded()) {
					fragment.onVideosLoaded(videos);
				} else if (fragment != null) {
					fragment.loading = false;
				}
			}
		}
	}

	/**
	 * Inner so it can call getString. Only Wi-Fi state changes are acted on: if Wi-Fi is reported
	 * disabled while a network is still connected, a toast shows. A missing state extra counts as
	 * disabled; network state actions are received but ignored.
	 */
	private class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
					LogUtil.info("receiver", "wifistate: " + wifiState);
					if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
						if (NetworkUtils.isNetworkConnected(context)) {
							Toast.makeText(context, getString(R.string.dg), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * NORMAL hides both overlays, LOADING and REFRESH show the spinner with REFRESH adding its
	 * text, and ERROR shows the empty view.
	 */
	private enum ViewState {
		NORMAL, LOADING, REFRESH, ERROR
	}

}

/*
 * Shows a scrolling list of community videos for one category. It loads them in pages through the
 * shared CommunityVideoLoaderManager and switches between normal, loading, refresh and error
 * layouts. The category comes from the fragment arguments. onViewCreated builds the views, resets
 * paging and starts the first load; after that, the list's load-more listener and the retry button
 * ask for more. Results come back through a weakly held callback into showVideos, and the loading
 * flag stops a new request from starting while one is pending. Lifecycle and visibility callbacks
 * pause, resume and release the adapter, start or stop the spinner, and keep a Wi-Fi receiver
 * registered only while the fragment is resumed.
 */
package com.cmcm.livelock.community.ui;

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
import com.cmcm.livelock.community.adapter.UserVideoAdapter;
import com.cmcm.livelock.community.manager.CommunityVideoLoaderManager;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.settings.ui.fragment.BaseMainFragment;
import com.cmcm.livelock.ui.widget.listView.UltimateRecyclerView;
import com.cmcm.livelock.ui.widget.listView.ListAdapterWrapper;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.lang.ref.WeakReference;
import java.util.List;

public class UserVideosFragment extends BaseMainFragment {

    /**
     * Which overlay is showing. LOADING and REFRESH both show the spinner layout, but only REFRESH
     * also shows the refresh text; ERROR shows the empty layout instead.
     */
    private enum ViewState {
        NORMAL,
        LOADING,
        REFRESH,
        ERROR
    }

    private View rootView;
    private UltimateRecyclerView recyclerView;
    private UserVideoAdapter adapter;
    /**
     * Last state passed to setViewState, kept so onResume can restart the spinner that onPause
     * stopped.
     */
    private ViewState state;

    // loading
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private LinearLayout emptyLayout;
    private ObjectAnimator rotateAnimator;
    private TextView refreshText;
    /**
     * Toast flag of the most recent request that reached the manager, read later by showVideos
     * when the result arrives empty.
     */
    private boolean showToast;

    /**
     * Set just before the manager is called and cleared when the callback fires, so a second
     * load-more or retry while a request is pending is dropped.
     */
    private volatile boolean loading = false;

    private Category category;

    private WifiStateReceiver wifiReceiver;

    /**
     * Starts a page load. With no connection it never contacts the manager: it shows the error
     * layout if the list is empty and the normal layout if it already has items, so existing
     * videos stay visible. showToast is true only for the retry button.
     */
    private void loadVideos(boolean showToast) {
        // no network
        if (!NetworkUtils.isNetworkConnected(App.getAppContext())) {
            if (showToast) {
                Toast.makeText(App.getAppContext(), R.string.df, Toast.LENGTH_SHORT).show();
            }
            if (adapter == null || adapter.getItemCount() <= 0) {
                setViewState(ViewState.ERROR);
            } else {
                setViewState(ViewState.NORMAL);
            }
            return;
        }
        // Checked after the network test, so an offline retry still gets its toast and state
        // change even while a request is pending.
        if (loading) {
            return;
        }
        this.showToast = showToast;

        if (category != null) {
            loading = true;
            CommunityVideoLoaderManager.getInstance().loadVideos(loaderCallback);
        } else {
            // Without a category no request is made; the overlays are cleared so the spinner shown
            // by the caller does not keep turning.
            setViewState(ViewState.NORMAL);
            SystemInfoLogger.writeLog("MarketVideoLoaderManager", "UserVideosFragment loadDate category is Null !");
        }
    }

    /**
     * Static and holding the fragment through a WeakReference, so the manager, which lives as a
     * singleton, does not keep a destroyed fragment alive.
     */
    private static class WeakVideoCallback implements CommunityVideoLoaderManager.VideoListCallback{

        private WeakReference<UserVideosFragment> fragmentRef;

        public WeakVideoCallback(UserVideosFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoaded(final List<VideoInfo> videoInfos) {
            if (fragmentRef != null) {
                UserVideosFragment fragment = fragmentRef.get();
                // When the fragment is detached only the loading flag is cleared, so that a later
                // load on the same instance is not blocked. If the fragment has been collected,
                // the result is dropped.
                if (fragment != null && fragment.isAdded()) {
                    fragment.showVideos(videoInfos);
                } else if (fragment != null) {
                    fragment.loading = false;
                }
            }
        }

    }

    /**
     * Created in initViews, which onViewCreated runs before its first loadVideos call, so the
     * manager never gets a null callback from the first load.
     */
    private WeakVideoCallback loaderCallback;

    /**
     * Always clears the loading flag and the spinner first. A non-empty page is given to the
     * adapter; an empty or null page shows the error layout only when the adapter has nothing to
     * show, so a failed load-more leaves the list on screen.
     */
    private void showVideos(List<VideoInfo> videoList) {
        loading = false;
        hideLoadingLayout();
        if (videoList != null && videoList.size() > 0) {
            if (adapter != null) {
                adapter.setItems(videoList);
            }
            setViewState(ViewState.NORMAL);
        } else {
            if (showToast) {
                Toast.makeText(App.getAppContext(), R.string.d2, Toast.LENGTH_SHORT).show();
            }
            if (adapter == null || adapter.getItemCount() == 0) {
                setViewState(ViewState.ERROR);
            }
        }
    }

    /**
     * The category travels in the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment; onCreate reads it back under the same key.
     */
    public static UserVideosFragment newInstance(Category category) {
        Bundle args = new Bundle();
        UserVideosFragment fragment = new UserVideosFragment();
        args.putParcelable("key_category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable("key_category");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cj, null);
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.n2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list's own empty view is set here; the fragment's error state uses the separate
        // emptyLayout found below.
        recyclerView.setEmptyView(R.layout.b8, UltimateRecyclerView.EMPTY_VIEW_POLICY);
        adapter = new UserVideoAdapter(getActivity());
        ListAdapterWrapper wrapper = new ListAdapterWrapper(adapter);
        recyclerView.addAdapterWrapper(wrapper);
        // Turning off change animations makes items that change content redraw in place instead of
        // cross-fading.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.get().getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        recyclerView.enableLoadMore();

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.n8);
        loadingIcon = (ImageView) rootView.findViewById(R.id.n9);
        refreshText = (TextView) rootView.findViewById(R.id.n_);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.n3);
        retryButton = (TextView) rootView.findViewById(R.id.n7);
        // Retry shows the spinner with the refresh text and loads with toasts on, so the user is
        // told if the network is still down.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(ViewState.REFRESH);
                loadVideos(true);
            }
        });
        loaderCallback = new WeakVideoCallback(this);
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Further pages are requested only while a category exists and the manager has not
                // reported the end of its data; the manager tracks paging, not the fragment.
                if (category == null || CommunityVideoLoaderManager.getInstance().isNoMoreData()) {
                    return;
                }

                loadVideos(false);
            }
        });

        setViewState(ViewState.NORMAL);
    }

    /**
     * Records the state before applying it, so onResume sees the latest state.
     */
    private void setViewState(ViewState state) {
        this.state = state;
        applyState(state);
    }

    private void applyState(ViewState state) {
        switch (state) {
            case NORMAL:
                hideEmptyLayout();
                hideLoadingLayout();
                break;
            case LOADING:
                showLoadingLayout(false);
                hideEmptyLayout();
                break;
            case REFRESH:
                showLoadingLayout(true);
                hideEmptyLayout();
                break;
            case ERROR:
                showEmptyLayout();
                hideLoadingLayout();
                break;
        }
    }

    /**
     * refresh decides only whether the refresh text shows; the spinner starts in both cases.
     */
    private void showLoadingLayout(boolean refresh) {
        if (refresh) {
            refreshText.setVisibility(View.VISIBLE);
        } else {
            refreshText.setVisibility(View.GONE);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        startRotation(loadingIcon);
    }

    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
        stopRotation();
    }

    private TextView retryButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Paging is reset on the shared manager before the first load, so each new view starts
        // from the first page instead of continuing a previous fragment's position.
        if (category != null) {
            setViewState(ViewState.LOADING);
            CommunityVideoLoaderManager.getInstance().resetPaging();
            loadVideos(false);
        } else {
            SystemInfoLogger.writeLog("CommunityVideoLoaderManager", "UserVideosFragment onViewCreated category is Null !");
        }
    }

    /*****************************************************************************
	 *                          BaseMainFragment                                   *
	 *****************************************************************************/
	@Override
	public Fragment getFragment() {
		return this;
	}

    /**
     * @see BaseMainFragment :: setData(Object data)
     */
    @Override
    public void setData(Object data) {
        // Used when the host makes this page current: the adapter takes focus and resumes
        // playback, whatever the visibility hint says.
        if (adapter != null) {
            adapter.gainFocus();
            adapter.resume();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.release();
        }
        // Cancels the endless spinner animation so it stops running once the fragment leaves its
        // activity.
        stopRotation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Adapter playback follows page visibility; onResume checks the same hint so a hidden page
        // does not resume when the activity comes back.
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.resume();
            }
        } else {
            if (adapter != null) {
                adapter.pause();
            }
        }
    }

    private void showEmptyLayout() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyLayout() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any running animator is cancelled first, so repeated calls never leave two animators turning
     * the same icon. One turn takes 1000 ms at constant speed and repeats until stopRotation.
     */
    private void startRotation(View v) {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        rotateAnimator = ObjectAnimator.ofFloat(v, View.ROTATION, 0, 360);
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

    @Override
    public void onResume() {
        super.onResume();

        registerWifiReceiver();
        // onPause cancels the spinner, so it is restarted only if a load or refresh overlay is
        // still meant to be showing.
        if (state == ViewState.LOADING || state == ViewState.REFRESH) {
            startRotation(loadingIcon);
        }
        if (adapter != null && getUserVisibleHint()) {
            adapter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so the receiver is only active while the
        // fragment is in the foreground.
        unregisterWifiReceiver();
        stopRotation();
        if (adapter != null) {
            adapter.pause();
        }
    }

    /* WiFi变化 */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    // A missing extra defaults to WIFI_STATE_DISABLED, so it is handled like Wi-Fi
                    // being turned off.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    LogUtil.info("receiver", "wifistate: " + state);
                    // Fires only when Wi-Fi is turned off while some other connection is still up,
                    // for example mobile data, so the user is told that playback has moved off
                    // Wi-Fi.
                    if (state == WifiManager.WIFI_STATE_DISABLED) {
                        if (NetworkUtils.isNetworkConnected(context)) {
                            Toast.makeText(context, getString(R.string.dg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    private void registerWifiReceiver() {
        // A new receiver is built on every resume. The filter also includes
        // NETWORK_STATE_CHANGED_ACTION, but onReceive handles only Wi-Fi state changes.
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.registerReceiver(wifiReceiver, filter);
        }
    }

    private void unregisterWifiReceiver() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(wifiReceiver);
        }
    }

}

/*
 * Hosts the video category tabs: a TabLayout bound to a ViewPager whose pages a CategoryPresenter
 * creates. initViews requests the categories; when they arrive onCategoriesLoaded builds the pages
 * and tabs, applies the status bar inset once per view and marks the view initialized. setData
 * either selects a tab named in a start bundle or, once initialized, restores the last tab or
 * picks the one a new activity intent asks for. Each tab choice reaches the presenter through
 * notifyTabSelected.
 */
package com.cmcm.livelock.settings.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.download.CategoryManager;
import com.cmcm.livelock.report.DiscoverPageReport;
import com.cmcm.livelock.settings.GradientPageBackground;
import com.cmcm.livelock.settings.c.CategoryPresenter;
import com.cmcm.livelock.settings.ui.adapter.VideosMainPagerAdapter;
import com.cmcm.livelock.ui.placeholder.UiPlaceholder;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideosMainFragment extends BaseMainFragment {

	private View rootView;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private VideosMainPagerAdapter pagerAdapter;
	private CategoryPresenter tabManager;
	private FrameLayout tabContainer;
	private ImageView addButton;
	/**
	 * Status bar height in pixels, read in initViews and added above the tabs and the add button.
	 */
	private int topInset;

	/**
	 * True once categories are applied to the current view; cleared when the view or fragment is
	 * destroyed.
	 */
	private boolean initialized;
	/**
	 * Set by setData; if categories arrive afterwards, onCategoriesLoaded selects the tab from the
	 * intent.
	 */
	private boolean pendingRefresh;
	/**
	 * Last selected position, restored by setData when the intent is unchanged.
	 */
	private int currentTab = 0;
	/**
	 * Compared by identity in setData to tell whether the activity now holds a different intent.
	 */
	private Intent lastIntent;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.c0, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		initViews();
	}

	/**
	 * The list is never null here; the callback passes an empty list instead. The adapter is set
	 * before tabs are added and bound, and the inset is applied only on the first load for this
	 * view because it adds to the current padding and margin.
	 */
	private void onCategoriesLoaded(List<Category> categories) {

		tabManager.setCategories(categories);

		List<Fragment> fragmentList = tabManager != null ? tabManager.createFragments() : new ArrayList<Fragment>();

		pagerAdapter.setData(fragmentList, categories);

		viewPager.setAdapter(pagerAdapter);

		new GradientPageBackground(tabContainer, viewPager, fragmentList.size());

		if (!initialized) {
			applyTopInset();
		}
		for (int i = 0, size = categories.size(); i < size; i++) {
			tabLayout.addTab(tabLayout.newTab().setText(pagerAdapter.getPageTitle(i)));
		}

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabSelectionListener(viewPager));
		initialized = true;
		// setData ran before the categories arrived, so the tab it could not restore is picked now
		// from the intent.
		if (pendingRefresh)
			selectTabFromIntent();
	}

	private void initViews() {
		tabManager = new CategoryPresenter();
		tabLayout = (TabLayout) rootView.findViewById(R.id.k_);
		viewPager = (ViewPager) rootView.findViewById(R.id.kc);
		tabContainer = (FrameLayout) rootView.findViewById(R.id.dk);
		addButton = (ImageView) rootView.findViewById(R.id.ka);
		pagerAdapter = new VideosMainPagerAdapter(getChildFragmentManager());
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new UiPlaceholder());
			}
		});
		// The callback holds this fragment weakly, so a fragment removed before loading finishes
		// is neither kept alive nor updated.
		VideosMainFragment.CategoriesCallback callback = new VideosMainFragment.CategoriesCallback(this);
		CategoryManager.getInstance().loadCategories(callback);
		topInset = DisplayUtil.getStatusBarHeight(getContext());
	}

	/**
	 * Adds the inset to the current top padding and the button's top margin, so each run adds it
	 * again. The bar height becomes inset plus the dimension: a 24 px inset and a 48 px dimension
	 * give 72 px.
	 */
	private void applyTopInset() {
		int paddingLeft = tabLayout.getPaddingLeft();
		int paddingTop = tabLayout.getPaddingTop();
		int paddingRight = tabLayout.getPaddingRight();
		int paddingBottom = tabLayout.getPaddingBottom();
		tabLayout.setPadding(paddingLeft, paddingTop + topInset, paddingRight, paddingBottom);

		ViewGroup.LayoutParams lp = tabLayout.getLayoutParams();
		int height = topInset + getResources().getDimensionPixelSize(R.dimen.cb);
		if (lp != null) {
			lp.height = height;
		} else {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		tabLayout.setLayoutParams(lp);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) addButton.getLayoutParams();
		mlp.topMargin = mlp.topMargin + topInset;
		addButton.setLayoutParams(mlp);

		adjustTabWidths();
	}

	/**
	 * Posted so it runs after layout, when the tab strip, the TabLayout's first child, has a
	 * width. Up to five tabs share that width as a minimum, e.g. 1080 px over 4 tabs gives 270 px
	 * each; with more, each tab gets 18 dp side padding instead.
	 */
	private void adjustTabWidths() {
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
				int childCount = tabs.getChildCount();
				if (childCount <= 0) {
					return;
				}
				if (childCount <= 5) {
					int width = tabs.getWidth() / childCount;
					for (int i = 0; i < childCount; i++) {
						View child = tabs.getChildAt(i);
						child.setMinimumWidth(width);
					}
				} else {
					for (int i = 0; i < childCount; i++) {
						View child = tabs.getChildAt(i);
						child.setPadding(DisplayUtil.dpToPx(18.0F), child.getPaddingTop(), DisplayUtil.dpToPx(18.0F), child.getPaddingBottom());
					}
				}
			}
		});
	}

	/**
	 * Only initialized is cleared, so a pending refresh survives and a rebuilt view still restores
	 * the tab.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		initialized = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		initialized = false;
		pendingRefresh = false;
		DiscoverPageReport.reportStayTime();
	}

	// *************************//
	// *** Tab handling ********//
	// *************************//

	private class TabSelectionListener extends TabLayout.ViewPagerOnTabSelectedListener {

		public TabSelectionListener(ViewPager viewPager) {
			super(viewPager);
		}

		/**
		 * The superclass moves the pager; then the position is recorded and the presenter told.
		 */
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			super.onTabSelected(tab);
			currentTab = tab.getPosition();
			notifyTabSelected(currentTab);
		}
	}

	@Nullable
	private Intent getCurrentIntent() {
		Activity activity = getActivity();
		return activity == null ? null : activity.getIntent();
	}

	/**
	 * No intent or no extras selects the first tab; otherwise the position under
	 * videos_tab_position, default 0. lastIntent is recorded only when an intent exists.
	 */
	private void selectTabFromIntent() {
		Intent intent = getCurrentIntent();
		if (intent == null) {
			selectTab(0);
		} else {
			lastIntent = intent;
			Bundle arguments = intent.getExtras();
			if (arguments == null) {
				selectTab(0);
			} else {
				currentTab = arguments.getInt("videos_tab_position", 0);
				selectTab(currentTab);
			}
		}
	}

	/**
	 * When the position is already the current page, the presenter is notified here directly,
	 * since no new selection is reported for it.
	 */
	private void selectTab(int position) {
		if (viewPager != null) {
			int currentItem = viewPager.getCurrentItem();
			viewPager.setCurrentItem(position);
			if (position == currentItem) {
				notifyTabSelected(position);
			}
		}
	}

	private void notifyTabSelected(int position) {
		if (tabManager != null)
			tabManager.switchTo(position);
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	/**
	 * Always marks a refresh as pending. A bundle that selects a tab wins; otherwise, once
	 * initialized, the same intent restores currentTab and a new one selects from the intent and
	 * returns without reporting. Before initialization only the report is sent.
	 */
	@Override
	public void setData(Object data) {
		pendingRefresh = true;
		if (data != null && data instanceof Bundle && handleStartActivity((Bundle) data)) {
			lastIntent = getCurrentIntent();
		} else {
			if (initialized) {
				Intent intent = getCurrentIntent();
				if (intent == lastIntent) {
					if (viewPager != null) {
						viewPager.setCurrentItem(currentTab);
					}
					notifyTabSelected(currentTab);

				} else {
					// The intent changed: select the tab it asks for
					selectTabFromIntent();
					return;
				}
			}
			reportShown();
		}
	}

	/**
	 * @param data bundle
	 * @return true if the bundle asked for a tab and it was selected
	 */
	private boolean handleStartActivity(Bundle data) {
		// Only value 6 is handled, selecting the page the adapter gives for the community
		// category; any other value, including -1 for a missing key, returns false.
		boolean handled = true;
		int startActivity = data.getInt("start_activity", -1);
		switch (startActivity) {
			case 6:
				// Needs the pager adapter, which exists only after the categories have loaded.
				if (viewPager != null && viewPager.getAdapter() != null)
					selectTab(viewPager.getAdapter().getItemPosition(Category.COMMUNITY_VERSION));
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	private void reportShown() {
		DiscoverPageReport.report((byte) 17, 0, "0");
	}

	/**
	 * Results for a fragment that is gone or not added are only logged; a null list becomes an
	 * empty one.
	 */
	private static class CategoriesCallback implements CategoryManager.CategoryListCallback {

		private WeakReference<VideosMainFragment> fragmentRef;

		CategoriesCallback(VideosMainFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onLoaded(List<Category> categories) {
			if (fragmentRef != null) {
				VideosMainFragment fragment = fragmentRef.get();
				if(fragment != null && fragment.isAdded()){
					fragment.onCategoriesLoaded(categories == null ? new ArrayList<Category>() : categories);
				} else {
					LogUtil.info("VideosMainFragment","VideosMainFragment not work.");
				}
			}
		}
	}
}

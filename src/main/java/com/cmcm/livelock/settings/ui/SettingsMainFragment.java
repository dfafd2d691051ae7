/*
 * Preference screen built from R.xml.a. It has a remaining count row, two usage counters, and
 * collection, feedback, share, rate and permission entries. Keys are read once from string
 * resources in a static initializer using App.getContext(). This fragment is registered with
 * SettingsPresenter as its SettingsView in onCreate and unregistered in onDestroy.
 * onVideoInfoUpdate refreshes the counters for action_update_video_info. Clicks are dispatched by
 * key. The permission entry is kept only while the system lock is enabled, and this is checked
 * again after every activity result.
 */
package com.cmcm.livelock.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.common.ActivityUtil;
import com.cmcm.livelock.config.LiveLockSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.SecurityInfo;
import com.cmcm.livelock.settings.presenter.SettingsPresenter;
import com.cmcm.livelock.settings.presenter.SettingsView;
import com.cmcm.livelock.stats.StatsReporter2;
import com.cmcm.livelock.ui.SplashActivity;
import com.cmcm.livelock.ui.cover.CoverChecker;
import com.cmcm.livelock.ui.dialog.FeedbackDialogListener;
import com.cmcm.livelock.ui.dialog.KFeedbackDialog;
import com.cmcm.livelock.util.PackageUtil;
import com.cmcm.livelock.video.VideoLibrary;

import java.text.NumberFormat;

public class SettingsMainFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, SettingsView {

    private ListView listView;
    private View footerView;

    private CustomRemainPreference remainPreference;
    private CustomUsagePreference videoUsagePreference;
    private CustomUsagePreference otherUsagePreference;

    private PreferenceCategory category;
    private Preference permissionPreference;

    private LiveLockSettings settings;

    private SettingsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.a);
        // Inflated here but attached in configureListView, once the list view exists.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.bi, null);
        settings = LiveLockSettings.getInstance();
        presenter = new SettingsPresenter(getActivity(), this);
        presenter.register();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findListView must run first, since configureListView does nothing while listView is
        // null.
        findListView();
        configureListView();
        bindPreferences();
    }

    private void bindPreferences() {
        remainPreference = (CustomRemainPreference) findPreference(keyRemain);
        videoUsagePreference = (CustomUsagePreference) findPreference(keyUsage);
        otherUsagePreference = (CustomUsagePreference) findPreference(keyUsageOther);
        category = (PreferenceCategory) findPreference(keyCategory);

        Preference collectionPreference = findPreference(keyCollection);
        Preference feedbackPreference = findPreference(keyFeedback);
        Preference sharePreference = findPreference(keyShare);
        Preference ratePreference = findPreference(keyRate);
        // These four are not null-checked, so the XML must define all four keys.
        collectionPreference.setOnPreferenceClickListener(this);
        feedbackPreference.setOnPreferenceClickListener(this);
        sharePreference.setOnPreferenceClickListener(this);
        ratePreference.setOnPreferenceClickListener(this);
        refreshUsage();

        permissionPreference = findPreference(keyPermission);
        bindPermissionPreference(permissionPreference);
        ratePreference.setSummary(String.format(getString(R.string.bo), SecurityInfo.getVersionName()));
    }

    /**
     * With the system lock enabled, the entry becomes clickable; otherwise it is removed from
     * category. A null preference is skipped.
     */
    private void bindPermissionPreference(Preference permissionPreference) {
        if (permissionPreference != null) {
            Context context = App.getInstance();
            boolean enabled = CoverChecker.isSystemLockEnabled(context);
            if (enabled) {
                permissionPreference.setOnPreferenceClickListener(this);
            } else {
                category.removePreference(permissionPreference);
            }
        }
    }

    private void findListView() {
        // Looked up once and cached. Only a ListView with id android.R.id.list is accepted.
        if (listView == null) {
            View view = this.getView();
            if (view != null) {
                View list = view.findViewById(android.R.id.list);
                if (list instanceof ListView) {
                    listView = (ListView) list;
                }
            }
        }
    }

    private void configureListView() {
        if (footerView != null && listView != null) {
            listView.setDividerHeight(0);
            listView.setPadding(0, 0, 0, 0);
            listView.setFastScrollEnabled(false);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setVerticalScrollBarEnabled(false);
            // Added as a selectable footer with no data object.
            listView.addFooterView(footerView, null, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code, so coming back from any started activity checks the
        // permission entry again.
        bindPermissionPreference(permissionPreference);

        // 100 is the code used by openPermissionSettings. If the lock is still off, stat 10 is
        // reported, but nothing is finished here.
        if (requestCode == 100) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                boolean okToLock = CoverChecker.isSystemLockEnabled(activity);
                if (!okToLock) {
                    StatsReporter2.report((byte) 10);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Nulling the field stops a later onDestroy from unregistering twice.
            presenter.unregister();
            presenter = null;
        }
    }

    @Override
    public void onVideoInfoUpdate(Intent intent) {
        if (intent != null && "action_update_video_info".equals(intent.getAction())) {
            refreshUsage();
        }
    }

    /**
     * With no current video, the remain row gets timestamp -1 and an empty URL. Every refresh, on
     * bind or on an update, reports stat 1.
     */
    private void refreshUsage() {
        if (settings != null) {
            VideoInfo videoInfo = VideoLibrary.getInstance().getCurrentVideo();
            long timestamp;
            String url;
            if (videoInfo == null) {
                timestamp = -1;
                url = "";
            } else {
                timestamp = videoInfo.getId();
                url = videoInfo.getImageUrl();
            }

            int remain = settings.getRemainCount();
            if (remainPreference != null) {
                remainPreference.setCount(remain);
                remainPreference.update(timestamp, url);
            }

            int videoUsage = settings.getVideoUsageCount();
            int otherUsage = settings.getOtherUsageCount();
            if (videoUsagePreference != null) {
                videoUsagePreference.setUsageText(formatNumber(videoUsage));
            }
            if (otherUsagePreference != null) {
                otherUsagePreference.setUsageText(formatNumber(otherUsage));
            }

            StatsReporter2.report((byte)1);
        }
    }

    /**
     * Uses the default locale's grouping; for example, 12345 becomes "12,345" in a US English
     * locale.
     */
    public String formatNumber(int num) {
        return NumberFormat.getInstance().format(num);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (keyCollection.equals(key)) {
            openCollection();

        } else if (keyFeedback.equals(key)) {
            openFeedback();

        } else if (keyShare.equals(key)) {
            shareApp();

        } else if (keyPermission.equals(key)) {
            openPermissionSettings();
        } else if (keyRate.equals(key)) {
            ActivityUtil.openMarket();
        }
        // Returns false for every key, so the click is not marked handled and any intent set on
        // the preference in XML is still started.
        return false;
    }

    private void openCollection() {
        Bundle bundle = new Bundle();
        StatsReporter2.report((byte) 11);
        // Source 0 means CollectionActivity does not add TASK_ON_HOME.
        bundle.putInt("extra_source", 0);
        CollectionActivity.start(getActivity(), bundle);
    }

    private void openFeedback() {
        StatsReporter2.report((byte) 3);

        KFeedbackDialog dialog = new KFeedbackDialog(getActivity(), new FeedbackDialogListener() {
            @Override
            public void onFeedbackSent() {
                StatsReporter2.report((byte) 4);
            }

            @Override
            public void onFeedbackCancelled() {
                StatsReporter2.report((byte) 5);
            }

            @Override
            public void onFeedbackDismissed() {
            }
        });
        dialog.show();
    }

    private void shareApp() {
        StatsReporter2.report((byte) 7);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.bp));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtil.startActivity(getActivity(), intent);
    }

    private void openPermissionSettings() {
        StatsReporter2.report((byte) 9);
        Intent intent = PackageUtil.getSecuritySettingsIntent(App.getInstance());
        // If activity not resolve, we redirect to SplashActivity.
        if (!ActivityUtil.isIntentAvailable(App.getInstance(), intent)) {
            Intent fallbackIntent = new Intent(App.getInstance(), SplashActivity.class);
            intent = fallbackIntent;
        }
        // Request code 100 is the one onActivityResult checks.
        ActivityUtil.startActivityForResult(this, intent, 100);
    }

    static {
        // Runs when the class loads, before any instance exists, so App.getContext() must already
        // return a context by then.
        Context context = App.getContext();
        keyCollection = context.getString(R.string.cl);
        keyRemain = context.getString(R.string.cn);
        keyUsage = context.getString(R.string.co);
        keyUsageOther = context.getString(R.string.cp);
        keyCategory = context.getString(R.string.cg);

        keyFeedback = context.getString(R.string.ci);
        keyShare = context.getString(R.string.ch);
        keyPermission = context.getString(R.string.cj);
        keyRate = context.getString(R.string.ck);
    }

    // Values which come from resources.
    public static final String keyCollection;
    public static final String keyRemain;
    public static final String keyUsage;
    public static final String keyUsageOther;
    public static final String keyCategory;
    public static final String keyFeedback;
    public static final String keyShare;
    public static final String keyPermission;
    public static final String keyRate;

}

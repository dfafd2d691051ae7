/*
 * Builds the main settings screen from a preference XML resource and ties each row to a handler.
 * It keeps row visibility, checked states and summaries in step with LockerSettings,
 * ContentSettings, the account state and the overlay permission. onCreate loads the XML, inflates
 * the list footer, registers with EventBus and builds the two option dialogs; onViewCreated binds
 * the rows, and onResume recomputes enabled flags and states each time the screen returns. All row
 * clicks go through one listener that dispatches on the preference key. Results from the launched
 * password and overlay-permission screens come back through request codes 100 and 101.
 */
package com.cmcm.livelock.settings.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.support.v4.preference.PreferenceFragment;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.login.LoginUtils;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.report.AutoPlaySetReport;
import com.cmcm.livelock.report.HomepageReport;
import com.cmcm.livelock.report.LoginReport;
import com.cmcm.livelock.report.MessageNotiReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.MyAlertDialog;
import com.cmcm.livelock.settings.ui.activity.AppDrawerControllerActivity;
import com.cmcm.livelock.settings.ui.activity.KNotificationGuideActivity;
import com.cmcm.livelock.settings.ui.dialog.BrightScreenTimeDialog;
import com.cmcm.livelock.settings.ui.dialog.KFeedbackDialog;
import com.cmcm.livelock.settings.ui.dialog.SettingOptionDlg;
import com.cmcm.livelock.settings.ui.dialog.TimePickerDialog;
import com.cmcm.livelock.settings.ui.preference.CustomPreference;
import com.cmcm.livelock.settings.ui.preference.CustomRemindPreference;
import com.cmcm.livelock.settings.ui.preference.CustomSummaryPreference;
import com.cmcm.livelock.settings.ui.preference.CustomSwitchPreference;
import com.cmcm.livelock.settings.ui.widget.icon.BellIcon;
import com.cmcm.livelock.settings.ui.widget.icon.BugIcon;
import com.cmcm.livelock.settings.ui.widget.icon.ClockIcon;
import com.cmcm.livelock.settings.ui.widget.icon.DownloadIcon2;
import com.cmcm.livelock.settings.ui.widget.icon.EditIcon;
import com.cmcm.livelock.settings.ui.widget.icon.GridIcon;
import com.cmcm.livelock.settings.ui.widget.icon.GroupIcon;
import com.cmcm.livelock.settings.ui.widget.icon.ListIcon;
import com.cmcm.livelock.settings.ui.widget.icon.LoginIcon;
import com.cmcm.livelock.settings.ui.widget.icon.LogoutIcon;
import com.cmcm.livelock.settings.ui.widget.icon.MobileIcon;
import com.cmcm.livelock.settings.ui.widget.icon.SyncIcon;
import com.cmcm.livelock.ui.SplashActivity;
import com.cmcm.livelock.ui.cover.KeyguardUtils;
import com.cmcm.livelock.ui.cover.playlist.PlayListManager;
import com.cmcm.livelock.util.BatteryStatusUtil;
import com.cmcm.livelock.util.DatabaseBackupUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.OverlayUtils;
import com.cmcm.livelock.util.PackageUtils;
import com.cmcm.livelock.util.StorageCheckUtil;
import com.cmcm.livelock.util.image.ThrottledTimerHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every key below is read from string resources through App.getInstance() when the class is first
 * loaded, so the application instance must exist before this class is touched. Each key must equal
 * the key of its row in the preference XML, because findPreference and onPreferenceClick both
 * match on it.
 */
public class SettingsMainFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    // -- Preference keys --

    public final static String rootScreenKey = App.getInstance().getString(R.string.ho);

    public final static String backupKey = App.getInstance().getString(R.string.hg);

    /**
     * A click on the row with this key skips every handler in onPreferenceClick except the logout
     * check, which runs for any key.
     */
    public final static String skipClickKey = App.getInstance().getString(R.string.hh);
    public static final String summaryCategoryKey = App.getInstance().getString(R.string.hi);
    public final static String remindKey = App.getInstance().getString(R.string.hl);
    public final static String secureKey = App.getInstance().getString(R.string.hk);
    public final static String brightScreenKey = App.getInstance().getString(R.string.hm);
    public final static String brightTimeKey = App.getInstance().getString(R.string.hj);
    public final static String appDrawerKey = App.getInstance().getString(R.string.hn);
    public final static String reserveKey = App.getInstance().getString(R.string.hr);
    public final static String notificationCategoryKey = App.getInstance().getString(R.string.ht);
    public static final String featureKey = App.getInstance().getString(R.string.hz);
    public final static String lockSwitchKey = App.getInstance().getString(R.string.hx);
    public final static String vibrateKey = App.getInstance().getString(R.string.hy);
    public final static String notificationSwitchKey = App.getInstance().getString(R.string.hu);
    public static final String notificationGuideKey = App.getInstance().getString(R.string.hv);
    public static final String repeatKey = App.getInstance().getString(R.string.hw);
    public static final String keyguardCategoryKey = App.getInstance().getString(R.string.hp);
    public final static String accessibilityKey = App.getInstance().getString(R.string.hq);

    public final static String securityCategoryKey = App.getInstance().getString(R.string.h9);

    public final static String feedbackKey = App.getInstance().getString(R.string.hb);
    public final static String shareKey = App.getInstance().getString(R.string.ha);
    public final static String helpKey = App.getInstance().getString(R.string.hd);
    /**
     * The row with this key stays on screen only while StorageCheckUtil reports its test file
     * present; bindPreferences removes it otherwise.
     */
    public static final String copyDbKey = App.getInstance().getString(R.string.h_);
    public static final String accountCategoryKey = App.getInstance().getString(R.string.he);
    public final static String logoutKey = App.getInstance().getString(R.string.hf);

    // -- UI Elements --
    private PreferenceScreen preferenceScreen;
    /**
     * Taken from getListView in onViewCreated and null until then; the footer setup and the
     * scroll-to-row lookup both do nothing while it is null.
     */
    private ListView listView;
    /**
     * Inflated in onCreate with no parent, then attached as the last list item by setupListFooter.
     */
    private View footerView;
    /**
     * Kept as a field even while detached, so onEventMainThread can put the same category back
     * when event 0 arrives.
     */
    PreferenceCategory accountCategory;
    Preference logoutPreference;

    // summary
    private PreferenceCategory summaryCategory;
    private CustomRemindPreference remindPreference;
    private CustomSwitchPreference secureSwitch;
    private CustomSwitchPreference brightScreenSwitch;
    private CustomPreference brightScreenTimePreference;
    private CustomSummaryPreference appDrawerPreference;

    // notification
    private PreferenceCategory notificationCategory;
    private CustomSwitchPreference lockSwitch;
    private CustomSwitchPreference vibrateSwitch;
    private CustomSwitchPreference notificationSwitch;
    private Preference notificationGuidePreference;
    private Preference repeatPreference;
    // security
    private PreferenceCategory securityCategory;

    // keyguard
    private PreferenceCategory keyguardCategory;
    private Preference accessibilityPreference;

    // feedback
    private Preference feedbackPreference;
    private Preference sharePreference;
    private Preference helpPreference;
    // copy database
    private Preference copyDbPreference;
    /**
     * Created on first use by showBrightScreenTimeDialog and reused after that;
     * updateBrightScreenTimer dismisses it when the bright-screen switch reads unchecked.
     */
    BrightScreenTimeDialog brightScreenTimeDialog = null;
    /**
     * Left null when any interval option could not be added, and then a click on the interval row
     * does nothing.
     */
    private SettingOptionDlg intervalDialog;
    /**
     * Left null when either repeat option could not be added, and then a click on the repeat row
     * does nothing.
     */
    private SettingOptionDlg repeatDialog;

    // -- Internal States --
    private boolean isPro;
    /**
     * Assigned in onCreate before either option dialog is built, since both dialogs read their
     * initial selection from it.
     */
    private LockerSettings settingsPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupRepeatOptions, which takes the repeat dialog's title from the
        // repeatKey row of this XML.
        addPreferencesFromResource(R.xml.a);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fk, null);
        settingsPrefs = LockerSettings.getInstance();
        // Paired with the unregister call in onDestroy; this registration is what delivers
        // LoginStatus events to onEventMainThread.
        EventBus.getDefault().register(this);
        setupIntervalOptions();
        setupRepeatOptions();
    }
    /**
     * Builds the auto-switch interval dialog with six durations in milliseconds. The && chain
     * stops at the first addOption that returns false, so no later options are added, and the
     * dialog is then dropped. The listener saves a changed value, shows its label on the interval
     * row, restarts the countdown and reports. Choosing the value already stored does nothing.
     */
    private void setupIntervalOptions() {
        final Map<Long, String> labels = buildIntervalLabels();
        intervalDialog = new SettingOptionDlg(getActivity());
        intervalDialog.setTitle(getString(R.string.fn));
        // Keys are millisecond durations. 14400000 is 4 × 3600000, so four hours; the next two
        // double to eight and sixteen hours. 86400000 is one day, 259200000 is three days and
        // 604800000 is seven days.
        if (intervalDialog.addOption(labels.get(14400000L), 14400000L) && intervalDialog.addOption(labels.get(28800000L), 28800000L) && intervalDialog.addOption(labels.get(57600000L), 57600000L) && intervalDialog.addOption(labels.get(86400000L), 86400000L) && intervalDialog.addOption(labels.get(259200000L), 259200000L) && intervalDialog.addOption(labels.get(604800000L), 604800000L)) {
            long value = settingsPrefs.getAutoSwitchVideoDuration();
            // The selection is set only here, once per fragment creation, unlike the repeat
            // dialog, which resyncs before each show.
            intervalDialog.selectTag(value);
            intervalDialog.setListener(new SettingOptionDlg.SelectionListener() {
                @Override
                public void onSelected(Object obj) {
                    long originValue = settingsPrefs.getAutoSwitchVideoDuration();
                    long newValue = (Long)obj;
                    if (originValue != newValue) {
                        settingsPrefs.setAutoSwitchVideoDuration(newValue);
                        // notificationGuidePreference is bound in onViewCreated, and this dialog
                        // can only be opened by clicking that row, so the field is set by the time
                        // this runs.
                        notificationGuidePreference.setSummary(labels.get(newValue));
                        applyRemindInterval(newValue);
                        AutoPlaySetReport.report((byte)5);
                    }
                }
            });
        } else {
            intervalDialog = null;
        }
    }
    /**
     * Restarts the countdown for the current video by storing the full interval as the remaining
     * time and setting the end time that far from now. For example, choosing 28800000 at time T
     * stores 28800000 and T + 28800000.
     */
    private void applyRemindInterval(long j) {
        settingsPrefs.setCurrentVideoRemainTime(j);
        settingsPrefs.setCurrentVideoPlayEndTime(System.currentTimeMillis() + j);
    }
    /**
     * Maps each interval in milliseconds to a localized label. getQuantityString gets the count
     * both to pick the plural form and as the format argument, so 14400000 uses quantity 4, while
     * 86400000 uses quantity 1 from a second plurals resource. A new map is built on every call,
     * including from each onResume.
     */
    private static Map<Long, String> buildIntervalLabels() {
        Resources resources = App.getAppContext()
                                 .getResources();
        Map<Long, String> hashMap = new HashMap();
        hashMap.put(Long.valueOf(14400000), resources.getQuantityString(R.plurals.b, 4, new Object[]{Integer.valueOf(4)}));
        hashMap.put(Long.valueOf(28800000), resources.getQuantityString(R.plurals.b, 8, new Object[]{Integer.valueOf(8)}));
        hashMap.put(Long.valueOf(57600000), resources.getQuantityString(R.plurals.b, 16, new Object[]{Integer.valueOf(16)}));
        hashMap.put(Long.valueOf(86400000), resources.getQuantityString(R.plurals.a, 1, new Object[]{Integer.valueOf(1)}));
        hashMap.put(Long.valueOf(259200000), resources.getQuantityString(R.plurals.a, 3, new Object[]{Integer.valueOf(3)}));
        hashMap.put(Long.valueOf(604800000), resources.getQuantityString(R.plurals.e, 1, new Object[]{Integer.valueOf(1)}));
        return hashMap;
    }

    /**
     * Builds the two-option repeat dialog with tags 0 and 1. Choosing 0 saves at once. Choosing 1
     * first loads the collected videos asynchronously and saves only when the list holds at least
     * one entry; otherwise it shows a toast and leaves the stored option unchanged. Every
     * successful change updates the row summary, rebuilds the play list and reports.
     */
    private void setupRepeatOptions() {
        final SparseArray<String> tempSparseArray = buildRepeatLabels();
        this.repeatDialog = new SettingOptionDlg(getActivity());
        // Reads the title from the repeatKey row, so the preference XML must already be loaded.
        this.repeatDialog.setTitle(String.valueOf(findPreference(repeatKey).getTitle()));
        // Both options must be added for the dialog to be kept; if either addOption returns false,
        // the dialog is set to null below.
        if (this.repeatDialog.addOption(tempSparseArray.get(0), Integer.valueOf(0)) && this.repeatDialog.addOption(tempSparseArray.get(1), Integer.valueOf(1))) {
            int value = this.settingsPrefs.getAutoSwitchVideoOpt();
            this.repeatDialog.selectTag(Integer.valueOf(value));
            this.repeatDialog.setListener(new SettingOptionDlg.SelectionListener() {
                @Override
                public void onSelected(Object tag) {
                    int originValue = SettingsMainFragment.this.settingsPrefs.getAutoSwitchVideoOpt();
                    final int newValue = (Integer)tag;
                    if (originValue != newValue) {
                        // Option 1 depends on there being collected videos, so an empty or failed
                        // load must not be saved.
                        if (newValue == 1) {
                            VideoInfoModel.getInstance()
                                          .loadCollectedVideos(new VideoInfoModel.CollectedVideosCallback() {
                                @Override
                                public void onSuccess(List<VideoInfo> videos) {
                                    // A null list is treated the same as an empty one and ends in
                                    // the error toast.
                                    if (videos != null && !videos.isEmpty()) {
                                        SettingsMainFragment.this.settingsPrefs.setAutoSwitchVideoOpt(newValue);
                                        SettingsMainFragment.this.repeatPreference.setSummary(tempSparseArray.get(newValue));
                                        PlayListManager.getInstance()
                                                       .preparePlayList(false);
                                        AutoPlaySetReport.report((byte)6);
                                    } else {
                                        showErrorToast();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    showErrorToast();
                                }
                            });
                        } else {
                            // Option 0 needs no check and goes straight through the same save,
                            // summary, play-list and report steps.
                            SettingsMainFragment.this.settingsPrefs.setAutoSwitchVideoOpt(newValue);
                            SettingsMainFragment.this.repeatPreference.setSummary(tempSparseArray.get(newValue));
                            PlayListManager.getInstance()
                                           .preparePlayList(false);
                            AutoPlaySetReport.report((byte)6);
                        }
                    }
                }
            });
        } else {
            this.repeatDialog = null;
        }
    }

    /**
     * Builds labels for the two repeat tags, 0 and 1; refreshPreferenceStates looks up the same
     * keys to show the stored option.
     */
    private static SparseArray<String> buildRepeatLabels() {
        Resources resources = App.getAppContext()
                                 .getResources();
        SparseArray<String> labels = new SparseArray<>();
        labels.put(0, resources.getString(R.string.dw));
        labels.put(1, resources.getString(R.string.g5));
        return labels;
    }

    /**
     * Uses the application context, so the toast does not depend on the fragment still having an
     * activity when the asynchronous load calls back.
     */
    private static void showErrorToast() {
        Context context = App.getAppContext();
        Toast.makeText(context, context.getResources()
                                       .getString(R.string.dj), Toast.LENGTH_SHORT)
             .show();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = getListView();
        if (listView != null) {
            // Posted so the lookup runs on a later pass of the main loop, after this method and
            // the row binding below have finished.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToRequestedPreference();
                }
            });
        }
        // The footer is added before binding; both steps need listView, which is assigned just
        // above.
        setupListFooter();
        bindPreferences();
    }

    /**
     * Looks up every row by key and hooks all clickable rows to this fragment. It then removes
     * rows that should not show: the keyguard category when the device keyguard is secure, the
     * copy-database row, both bright-screen rows, and the account category when nobody is logged
     * in. Each row looked up here must exist in the XML with the type it is cast to, since
     * listeners are set on them without null checks.
     */
    private void bindPreferences() {
        preferenceScreen = (PreferenceScreen)findPreference(rootScreenKey);
        notificationCategory = (PreferenceCategory)findPreference(notificationCategoryKey);
        summaryCategory = (PreferenceCategory)findPreference(summaryCategoryKey);
        accountCategory = (PreferenceCategory)findPreference(accountCategoryKey);
        remindPreference = (CustomRemindPreference)findPreference(remindKey);
        secureSwitch = (CustomSwitchPreference)findPreference(secureKey);
        brightScreenSwitch = (CustomSwitchPreference)findPreference(brightScreenKey);
        brightScreenTimePreference = (CustomPreference)findPreference(brightTimeKey);
        appDrawerPreference = (CustomSummaryPreference)findPreference(appDrawerKey);
        lockSwitch = (CustomSwitchPreference)findPreference(lockSwitchKey);
        vibrateSwitch = (CustomSwitchPreference)findPreference(vibrateKey);
        notificationSwitch = (CustomSwitchPreference)findPreference(notificationSwitchKey);
        notificationGuidePreference = findPreference(notificationGuideKey);
        repeatPreference = findPreference(repeatKey);
        keyguardCategory = (PreferenceCategory)findPreference(keyguardCategoryKey);
        accessibilityPreference = findPreference(accessibilityKey);
        // Called only after preferenceScreen and keyguardCategory are assigned above, since it
        // removes one from the other.
        hideKeyguardCategoryIfSecure();
        securityCategory = (PreferenceCategory)findPreference(securityCategoryKey);
        feedbackPreference = findPreference(feedbackKey);
        sharePreference = findPreference(shareKey);
        helpPreference = findPreference(helpKey);
        copyDbPreference = findPreference(copyDbKey);
        logoutPreference = findPreference(logoutKey);
        remindPreference.setOnPreferenceClickListener(this);
        secureSwitch.setOnPreferenceClickListener(this);
        brightScreenSwitch.setOnPreferenceClickListener(this);
        brightScreenTimePreference.setOnPreferenceClickListener(this);
        appDrawerPreference.setOnPreferenceClickListener(this);
        lockSwitch.setOnPreferenceClickListener(this);
        vibrateSwitch.setOnPreferenceClickListener(this);
        notificationSwitch.setOnPreferenceClickListener(this);
        notificationGuidePreference.setOnPreferenceClickListener(this);
        repeatPreference.setOnPreferenceClickListener(this);
        feedbackPreference.setOnPreferenceClickListener(this);
        sharePreference.setOnPreferenceClickListener(this);
        helpPreference.setOnPreferenceClickListener(this);
        copyDbPreference.setOnPreferenceClickListener(this);
        logoutPreference.setOnPreferenceClickListener(this);
        accessibilityPreference.setOnPreferenceClickListener(this);
        // Unless the debug test file is present, the copy-database entry is removed from the
        // security category when that category exists.
        if (!StorageCheckUtil.isTestFilePresent() && securityCategory != null) {
            securityCategory.removePreference(copyDbPreference);
        }
        // The bright-screen switch and time rows are detached from the screen but stay bound, so
        // refreshPreferenceStates and updateItemsEnabled still set their state.
        summaryCategory.removePreference(brightScreenSwitch);
        summaryCategory.removePreference(brightScreenTimePreference);
        // The version name fills a format string that becomes the help row's summary.
        String version = String.format(getString(R.string.el), com.cmcm.livelock.security.AppVersion.getVersionName());
        helpPreference.setSummary(version);
        if (!Account.getInstance()
                    .isLoggedIn()) {
            // Removed for a logged-out user; onEventMainThread adds it back on event 0.
            getPreferenceScreen().removePreference(accountCategory);
        }
        // Needs the feedback, share, help, notification, interval, repeat and logout fields
        // already bound, because it uses them without looking them up again.
        setPreferenceIcons();
    }
    /**
     * Runs on every bind and every onResume, so a keyguard that became secure while the user was
     * elsewhere hides the category when the screen returns; nothing in this class adds it back.
     */
    private void hideKeyguardCategoryIfSecure() {
        // Logs the result of the same check that is used just below.
        LogUtil.info("test", KeyguardUtils.isKeyguardSecure(App.getAppContext()) ? "isKeySecure" : "isKey not secure");
        if (KeyguardUtils.isKeyguardSecure(App.getAppContext())) {
            preferenceScreen.removePreference(keyguardCategory);
        }
    }
    private void setPreferenceIcons() {
        lockSwitch = (CustomSwitchPreference)findPreference(lockSwitchKey);
        lockSwitch.setIcon(new MobileIcon());
        vibrateSwitch = (CustomSwitchPreference)findPreference(vibrateKey);
        vibrateSwitch.setIcon(new SyncIcon());
        remindPreference = (CustomRemindPreference)findPreference(remindKey);
        remindPreference.setIcon(new BellIcon());
        secureSwitch = (CustomSwitchPreference)findPreference(secureKey);
        secureSwitch.setIcon(new BugIcon());
        appDrawerPreference = (CustomSummaryPreference)findPreference(appDrawerKey);
        appDrawerPreference.setIcon(new GridIcon());
        feedbackPreference.setIcon(new EditIcon());
        sharePreference.setIcon(new GroupIcon());
        helpPreference.setIcon(new DownloadIcon2());
        notificationSwitch.setIcon(new LoginIcon());
        notificationGuidePreference.setIcon(new ClockIcon());
        repeatPreference.setIcon(new ListIcon());
        logoutPreference.setIcon(new LogoutIcon());
    }
    /**
     * EventBus calls this on the main thread for each LoginStatus posted. Event 0 reattaches the
     * account category and event 2 detaches it; any other event value is ignored.
     */
    public void onEventMainThread(LoginStatus status) {
        if (status.getEvent() == 0)
            getPreferenceScreen().addPreference(accountCategory);
        else if (status.getEvent() == 2)
            getPreferenceScreen().removePreference(accountCategory);
    }

    /**
     * Copies stored settings into the rows. isEnabled comes from onResume as the
     * overlay-permission result. The remind and bright-screen switches read checked only when
     * isEnabled is true and their stored flag is set, so without the permission they always show
     * unchecked. The secure, lock and vibrate switches show their stored flags regardless. Does
     * nothing until settingsPrefs is set in onCreate.
     */
    private void refreshPreferenceStates(boolean isEnabled) {
        if (settingsPrefs != null) {
            remindPreference.setChecked(isEnabled && settingsPrefs.isMessageNotifySwitch());
            secureSwitch.setChecked(ContentSettings.getInstance()
                                                   .isMessageNotifySecretProtect());

            brightScreenSwitch.setChecked(isEnabled && settingsPrefs.isMessageNotifyBrightScreen());
            // Uses the checked value just set above, so the secure and app-drawer rows are hidden
            // whenever remind is shown unchecked.
            setSummaryItemsVisible(remindPreference.isChecked());
            lockSwitch.setChecked(settingsPrefs.isPlayCompletely());
            vibrateSwitch.setChecked(settingsPrefs.isPlayRecursive());
            brightScreenTimePreference.setSummary(settingsPrefs.getNightModeText());
            // auto switch video
            boolean value = settingsPrefs.isAutoSwitchVideo();
            notificationSwitch.setChecked(value);
            setNotificationItemsVisible(value);
            // Summaries come from freshly built label maps; a stored duration or option that is
            // not a key in its map gives a null summary.
            notificationGuidePreference.setSummary(buildIntervalLabels().get(settingsPrefs.getAutoSwitchVideoDuration()));
            repeatPreference.setSummary(buildRepeatLabels().get(settingsPrefs.getAutoSwitchVideoOpt()));
        }
    }
    /**
     * Removes dividers, padding, fast scroll, overscroll and the scroll bar from the list and
     * appends the footer as a selectable item with no data. Skipped when either the footer or the
     * list is missing.
     */
    private void setupListFooter() {
        if (footerView != null && listView != null) {
            listView.setDividerHeight(0);
            listView.setPadding(0, 0, 0, 0);
            listView.setFastScrollEnabled(false);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setVerticalScrollBarEnabled(false);
            listView.addFooterView(footerView, null, true);
            listView.requestLayout();
        }
    }
    /**
     * Scrolls to requested preference
     */
    public void scrollToRequestedPreference() {
        // Reads a row key from the hosting activity's intent extra tag_position_flag and selects
        // the first adapter item that is a Preference with that key, which scrolls the list to it.
        // A missing activity, intent, extras, key, list or adapter ends the method quietly, as
        // does a key with no matching row.
        Activity activity = getActivity();
        if (activity == null)
            return;
        Intent intent = activity.getIntent();
        if (intent == null)
            return;
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        String prefKey = bundle.getString("tag_position_flag");
        if (prefKey == null || listView == null)
            return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int count = listAdapter.getCount();
        // Index i counts adapter items, which is the position setSelection expects; the footer
        // item is not a Preference and is skipped.
        for (int i = 0; i < count; i++) {
            Object pref = listAdapter.getItem(i);
            if (pref instanceof Preference) {
                if (prefKey.equals(((Preference)pref).getKey())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Must be read before updateItemsEnabled, which uses isPro to disable the bright-screen
        // rows.
        isPro = BatteryStatusUtil.isProVersion();
        // Rechecked on every resume, because the permission may have been granted or revoked in
        // another screen; the same value drives both the enabled flags and the displayed states.
        boolean liveLockEnabled = isLiveLockEnabled();
        updateItemsEnabled(liveLockEnabled);
        refreshPreferenceStates(liveLockEnabled);
        hideKeyguardCategoryIfSecure();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity;
        switch (requestCode) {
            // Request code 100 comes from openAccessibilitySettings; the report is sent only while
            // the activity is alive and the keyguard is still not secure.
            case 100:
                activity = getActivity();
                if (activity != null && !activity.isFinishing() && !KeyguardUtils.isKeyguardSecure(activity)) {
                    HomepageReport.report((byte)10);
                }
                break;
            // Request code 101 comes from requestOverlayPermission, which started the throttled
            // timer; stopping it here ends that timer when the permission screen returns.
            case 101:
                ThrottledTimerHolder.getInstance()
                                    .stop();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        appDrawerPreference.release();
        // Pairs with the registration in onCreate, so no further LoginStatus events reach this
        // fragment after it is destroyed.
        EventBus.getDefault()
           .unregister(this);
    }
    /**
     * Dispatches on the clicked row's key to one handler per row; keys without a branch fall
     * through with no action. The logout check sits outside the skip guard, so it is reached even
     * for the skip key. Returning false leaves the click unconsumed, so the framework's own
     * handling of the row still runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (!skipClickKey.equals(key)) {
            if (remindKey.equals(key)) {
                onRemindToggled();
            } else {
                if (secureKey.equals(key)) {
                    onSecureToggled();
                } else {
                    if (brightScreenKey.equals(key)) {
                        onBrightScreenToggled();
                    } else {
                        if (brightTimeKey.equals(key)) {
                            onBrightTimeClicked();
                        } else {
                            if (appDrawerKey.equals(key)) {
                                openAppDrawer();
                            } else if (lockSwitchKey.equals(key)) {
                                onLockToggled();
                            } else if (vibrateKey.equals(key)) {
                                onVibrateToggled();
                            } else if (notificationSwitchKey.equals(key)) {
                                toggleNotificationSwitch();
                            } else if (notificationGuideKey.equals(key)) {
                                showIntervalDialog();
                            } else if (repeatKey.equals(key)) {
                                showRepeatDialog();
                            } else if (accessibilityKey.equals(key)) {
                                openAccessibilitySettings();
                            } else if (feedbackKey.equals(key)) {
                                showFeedbackDialog();
                            } else if (shareKey.equals(key)) {
                                shareApp();
                            } else if (helpKey.equals(key)) {
                                ActivityLauncher.openHelpPage();
                            } else if (copyDbKey.equals(key)) {
                                copyDatabase();
                            }
                        }
                    }
                }
            }
        }
        if (logoutKey.equals(key)) {
            this.logout();
        }
        return false;
    }

    /**
     * Saves the switch's current state, shows or hides the interval and repeat rows to match,
     * rebuilds the play list and reports which way the switch now reads.
     */
    private void toggleNotificationSwitch() {
        settingsPrefs.setAutoSwitchVideo(notificationSwitch.isChecked());
        setNotificationItemsVisible(notificationSwitch.isChecked());
        PlayListManager.getInstance()
                       .preparePlayList(false);
        AutoPlaySetReport.report(notificationSwitch.isChecked() ? (byte)3 : (byte)4);
    }

    /**
     * Attaches or detaches both dependent rows together. The framework group ignores an add of a
     * row it already holds, so repeated calls with true do not duplicate them.
     */
    private void setNotificationItemsVisible(boolean isShow) {
        if (isShow) {
            notificationCategory.addPreference(notificationGuidePreference);
            notificationCategory.addPreference(repeatPreference);
        } else {
            notificationCategory.removePreference(notificationGuidePreference);
            notificationCategory.removePreference(repeatPreference);
        }
    }

    /**
     * Same pattern for the secure and app-drawer rows, driven by the remind switch.
     */
    private void setSummaryItemsVisible(boolean isShow) {
        if (isShow) {
            summaryCategory.addPreference(secureSwitch);
            summaryCategory.addPreference(appDrawerPreference);
        } else {
            summaryCategory.removePreference(secureSwitch);
            summaryCategory.removePreference(appDrawerPreference);
        }
    }

    private void showIntervalDialog() {
        // Does nothing if the dialog was dropped during setup.
        if (intervalDialog != null) {
            intervalDialog.show(getActivity());
        }
    }

    private void showRepeatDialog() {
        if (repeatDialog != null) {
            // Reselects the stored option before each show, so the dialog opens on the saved value
            // even if an earlier choice of 1 was rejected by the video check.
            int value = this.settingsPrefs.getAutoSwitchVideoOpt();
            this.repeatDialog.selectTag(Integer.valueOf(value));
            this.repeatDialog.show(getActivity());
        }
    }

    /**
     * Logs the user out through LoginUtils, clears the community-synchronized flag in
     * ContentSettings, then reports.
     */
    private void logout() {
        LogUtil.info("SettingsMainFragment", "account logout");
        LoginUtils.logout();
        ContentSettings.getInstance()
                       .setCommunitySynchronized(false);
        LoginReport.report((byte)5);
    }
    private void onVibrateToggled() {
        // Stores the switch's state at click time as the recursive-play flag, which
        // refreshPreferenceStates reads back into the same switch.
        settingsPrefs.setPlayRecursive(vibrateSwitch.isChecked());
    }

    /**
     * Copies the database file named cmlockerapp.db to external storage on a background thread,
     * then shows a toast with the outcome on the main thread; a null result counts as failure.
     * Reachable only from the copy-database row, which is kept only while the test file is
     * present.
     */
    private void copyDatabase() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return DatabaseBackupUtil.copyDatabaseToSdcard(getActivity(), "cmlockerapp.db");
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (result != null && result.booleanValue()) {
                    Toast.makeText(App.getAppContext(), "Copy success.", Toast.LENGTH_SHORT)
                         .show();
                } else {
                    Toast.makeText(App.getAppContext(), "Copy Fail.", Toast.LENGTH_SHORT)
                         .show();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * When the row is enabled, meaning the overlay permission is granted, this saves the switch
     * state and shows or hides the secure and app-drawer rows. Otherwise it opens the permission
     * dialog and saves nothing. The report's second byte is 4 by default and 9 only when the row
     * is enabled and now reads unchecked; a disabled row keeps 4.
     */
    private void onRemindToggled() {
        int extro = 4;
        if (remindPreference.getEnabledFlag()) {
            if (!remindPreference.isChecked()) {
                extro = 9;
            }
            settingsPrefs.setMessageNotifySwitch(remindPreference.isChecked());
            setSummaryItemsVisible(remindPreference.isChecked());
        } else {
            showLoginRequired();
        }
        MessageNotiReport.report((byte)2, (byte)extro);
    }

    private void onSecureToggled() {
        // The secure switch is stored in ContentSettings rather than LockerSettings, matching
        // where refreshPreferenceStates reads it.
        ContentSettings.getInstance()
                       .setMessageNotifySecretProtect(secureSwitch.isChecked());
    }

    /**
     * Shows a dialog whose positive button starts the overlay-permission flow, while the negative
     * button only closes it. The last call allows a touch outside to cancel it. One report is sent
     * when the dialog shows and another when the positive button is pressed.
     */
    private void showLoginRequired() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cp));
        builder.setMessage(getString(R.string.cn));
        builder.setPositiveButton(R.string.co, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestOverlayPermission();
                MessageNotiReport.report((byte)2, (byte)6);
            }
        });
        builder.setNegativeButton(R.string.ay, null);
        builder.createAndShowOutsideCancelable(getActivity(), false)
               .setCanceledOnTouchOutside(true);
        MessageNotiReport.report((byte)2, (byte)5);
    }
    private void requestOverlayPermission() {
        // Launches the overlay-permission screen with request code 101, schedules the notification
        // guide 500 ms later and starts the throttled timer that onActivityResult stops when code
        // 101 returns.
        ActivityLauncher.startFragmentForResultSafely(this, OverlayUtils.getPermissionIntent(), 101);
        scheduleNotificationGuide();
        ThrottledTimerHolder.getInstance()
                            .start(getActivity(), 1);
    }

    /**
     * Has three outcomes: an enabled row updates the timer and saves the switch, a disabled row in
     * the pro build shows a toast, and otherwise the permission dialog opens. Because
     * updateItemsEnabled sets this flag to !isPro && permission, isPro true always reaches the
     * toast, and isPro false without permission reaches the dialog.
     */
    private void onBrightScreenToggled() {
        if (brightScreenSwitch.getEnabledFlag())
        {
            updateBrightScreenTimer();
            settingsPrefs.setMessageNotifyBrightScreen(brightScreenSwitch.isChecked());
        } else if (isPro) {
            Toast.makeText(getActivity(), R.string.ao, Toast.LENGTH_SHORT)
                 .show();
        } else {
            showLoginRequired();
        }
    }

    /**
     * Acts only when the switch now reads unchecked. It closes any open time dialog. If the flag
     * is not yet set and the screen-off timeout is above 60000 ms, one minute, it sets
     * hasShownBrightScreenTimeOut so this check is skipped afterwards.
     */
    private void updateBrightScreenTimer() {
        if (!brightScreenSwitch.isChecked()) {
            if (brightScreenTimeDialog != null) {
                brightScreenTimeDialog.dismiss();
            }
            if (!settingsPrefs.hasShownBrightScreenTimeOut()) {
                if (ActivityLauncher.getScreenOffTimeout(getActivity()) > 60000) {
                    settingsPrefs.setHasShownBrightScreenTimeOut(true);
                }
            }
        }
    }

    /**
     * Makes the same three-way choice as onBrightScreenToggled, opening the time dialog when the
     * row is enabled.
     */
    private void onBrightTimeClicked() {
        if (brightScreenTimePreference.getEnabledFlag())
        {
            showBrightScreenTimeDialog();
        } else if (isPro) {
            Toast.makeText(getActivity(), R.string.ao, Toast.LENGTH_SHORT)
                 .show();
        } else {
            showLoginRequired();
        }
    }

    /**
     * Opens the app drawer controller when the row is enabled, which depends only on the overlay
     * permission; otherwise shows the permission dialog.
     */
    private void openAppDrawer() {
        if (appDrawerPreference.getEnabledFlag())
        {
            AppDrawerControllerActivity.launch(getActivity());
        } else {
            showLoginRequired();
        }
    }

    private void showBrightScreenTimeDialog() {
        if (brightScreenTimeDialog == null) {
            brightScreenTimeDialog = new BrightScreenTimeDialog();
        }
        brightScreenTimeDialog.show(getActivity(), new TimePickerDialog.ResultListener() {
            @Override
            public void onResult(String result) {
                // An empty or null result from the picker leaves the row's summary unchanged.
                if (!TextUtils.isEmpty(result)) {
                    brightScreenTimePreference.setSummary(result);
                }
            }
        });
    }

    /**
     * Opens the notification guide after a short delay.
     */
    private void scheduleNotificationGuide() {
        // The Handler binds to the calling thread's looper, the main thread here since the call
        // comes from a dialog button. It runs the launch 500 ms later, using this fragment as the
        // launcher.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KNotificationGuideActivity.launchFromFragment(SettingsMainFragment.this, 1, 1, 1);
            }
        }, 500);
    }

    private void onLockToggled() {
        // Reports the new state before saving it, with a different report byte for checked and
        // unchecked.
        HomepageReport.report(lockSwitch.isChecked() ? (byte)13 : (byte)14);
        settingsPrefs.setPlayCompletely(lockSwitch.isChecked());
    }

    private void showFeedbackDialog() {
        // Reports when the dialog opens and again for its feedback and rate choices; the shown
        // callback reports nothing.
        HomepageReport.report((byte)3);
        new KFeedbackDialog(getActivity(), new KFeedbackDialog.FeedbackListener() {
            @Override
            public void onFeedback() {
                HomepageReport.report((byte)4);
            }
            @Override
            public void onRate() {
                HomepageReport.report((byte)5);
            }
            @Override
            public void onShown() {
            }
        }).show();
    }

    private void shareApp() {
        HomepageReport.report((byte)7);
        // Builds a plain-text send intent carrying one string resource, sets
        // FLAG_ACTIVITY_NEW_TASK and hands it to startActivitySafely with the current activity.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        String customShareContent = getString(R.string.en);
        intent.putExtra("android.intent.extra.TEXT", customShareContent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(getActivity(), intent);
    }

    private void openAccessibilitySettings() {
        HomepageReport.report((byte)22);
        // Uses the set-password intent from PackageUtils, falling back to SplashActivity when no
        // activity can handle it. Request code 100 lets onActivityResult report once the user
        // returns with the keyguard still not secure.
        Intent intent = PackageUtils.getSetPasswordIntent(App.getAppContext());
        boolean exists = ActivityLauncher.canResolveIntent(App.getAppContext(), intent);
        if (!exists) {
            intent = new Intent(App.getAppContext(), SplashActivity.class);
        }
        ActivityLauncher.startFragmentForResultSafely(this, intent, 100);
    }

    /**
     * Sets the enabled flags that the click handlers check. Remind and app drawer follow the
     * overlay permission alone, while both bright-screen rows are also off in the pro build; for
     * example, isPro true with the permission granted leaves remind enabled but bright-screen
     * disabled.
     */
    private void updateItemsEnabled(boolean isEnabled) {
        remindPreference.setEnabledFlag(isEnabled);
        brightScreenSwitch.setEnabledFlag(!isPro && isEnabled);
        brightScreenTimePreference.setEnabledFlag(!isPro && isEnabled);
        appDrawerPreference.setEnabledFlag(isEnabled);
    }

    private boolean isLiveLockEnabled() {
        // The overlay permission is the only condition this screen uses to treat the live lock as
        // enabled.
        return OverlayUtils.hasOverlayPermission(getActivity());
    }
}

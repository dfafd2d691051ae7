/*
 * Settings screen built from R.xml.a, with a styled list and a footer, and rows whose keys are
 * read from string resources when the class loads. Each onResume reloads remain progress, image
 * and usage counts from AppSettings into the custom rows. Clicks on the feedback, share, support
 * and close-password rows go through onPreferenceClick. The close-password row stays only while
 * the system lock is enabled and is checked again after each activity result. The remain row's +10
 * clicks go to progressListener, which updates the progress field, the row and AppSettings
 * together.
 */
package com.cmcm.livelock.ui;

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
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.common.IntentUtils;
import com.cmcm.livelock.report.StatReporter;
import com.cmcm.livelock.settings.AppSettings;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.SecurityInfo;
import com.cmcm.livelock.ui.cover.LockPermissionChecker;
import com.cmcm.livelock.ui.cover.SplashActivity;
import com.cmcm.livelock.ui.dialog.FeedbackDialogListener;
import com.cmcm.livelock.ui.dialog.KFeedbackDialog;
import com.cmcm.livelock.util.IntentFactory;

/**
 * settings fragment.
 *
 */

public class SettingsMainFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Matched against clicked keys in onPreferenceClick and used to find the rows in
     * bindPreferences.
     */
    public static final String remainPreferenceKey;
    public static final String usagePreferenceKey;
    public static final String secondUsagePreferenceKey;
    public static final String categoryKey;
    public static final String feedbackKey;
    public static final String shareKey;
    public static final String closeSystemPwKey;
    public static final String supportKey;

    private ListView listView;
    private View footerView;
    private CustomUsagePreference usagePreference;
    private CustomUsagePreference secondUsagePreference;
    private PreferenceCategory category;
    private Preference closeSystemPwPreference;

    private boolean permissionGranted;

    CustomRemainPreference remainPreference;
    AppSettings appSettings;
    private Toast toast;
    /**
     * In-memory copy of the remain progress. It is reloaded on each resume and raised by
     * progressListener.
     */
    int progress = 0;


    static {
        // Runs once when the class loads, so App.getAppContext must already return a context at
        // that point.
        final Context context = App.getAppContext();
        remainPreferenceKey = context.getString(R.string.cg);
        usagePreferenceKey = context.getString(R.string.ch);
        secondUsagePreferenceKey = context.getString(R.string.ci);
        categoryKey = context.getString(R.string.ca);
        feedbackKey = context.getString(R.string.cc);
        shareKey = context.getString(R.string.cb);
        closeSystemPwKey = context.getString(R.string.cd);
        supportKey = context.getString(R.string.ce);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = AppSettings.getInstance();
        addPreferencesFromResource(R.xml.a);
        // The footer is inflated here, again for each new list if needed, and added to the list
        // in onViewCreated.
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.bc, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // attachListView must run first so that styleListView finds the list. bindPreferences then
        // wires rows that addPreferencesFromResource created in onCreate.
        attachListView();
        styleListView();
        bindPreferences();
    }

    /**
     * The feedback, share, support and remain rows must exist in R.xml.a, because their results
     * are used without a null check. The close-password row may be missing, since its refresh
     * returns early on null.
     */
    private void bindPreferences() {
        // remain settings
        remainPreference = (CustomRemainPreference) findPreference(remainPreferenceKey);
        // usage settings
        usagePreference = (CustomUsagePreference) findPreference(usagePreferenceKey);
        // second usage settings
        secondUsagePreference = (CustomUsagePreference) findPreference(secondUsagePreferenceKey);

        category = (PreferenceCategory) findPreference(categoryKey);

        // feedback
        final Preference feedbackPreference = (Preference) findPreference(feedbackKey);
        feedbackPreference.setOnPreferenceClickListener(this);

        // share app
        final Preference sharePreference = (Preference) findPreference(shareKey);
        sharePreference.setOnPreferenceClickListener(this);

        final Preference supportPreference = (Preference) findPreference(supportKey);
        supportPreference.setOnPreferenceClickListener(this);

        // close password
        closeSystemPwPreference = (Preference) findPreference(closeSystemPwKey);
        refreshCloseSystemPwPreference(closeSystemPwPreference);

        // The support row's summary is R.string.bk formatted with SecurityInfo.getInfo().
        supportPreference.setSummary(
                String.format(getString(R.string.bk), SecurityInfo.getInfo()));

        // remain settings
        remainPreference.setListener(progressListener);
    }

    /**
     * With the lock enabled, the row routes clicks to onPreferenceClick; otherwise it is removed
     * from the category, which must then be non-null. A removed row is not added back here, so a
     * later call only sets its listener.
     */
    private void refreshCloseSystemPwPreference(final Preference preference) {
        if (preference == null) return;

        if (LockPermissionChecker.isSystemLockEnabled(App.getInstance())) {
            preference.setOnPreferenceClickListener(this);
        } else {
            category.removePreference(preference);
        }
    }

    private void attachListView() {
        // Reset first so a list from an earlier view is never kept when the new view has none.
        listView = null;
        final View view = getView();
        if (view != null) {
            // Looked up for each new view. If the view has no ListView under android.R.id.list,
            // the field stays null.
            final View l = view.findViewById(android.R.id.list);
            if (l instanceof ListView) {
                listView = (ListView) l;
                // A view can have only one parent, so a footer already attached to an earlier list
                // is replaced with a fresh inflation. This happens, for example, on the second
                // onViewCreated after the view is recreated.
                if (footerView != null && footerView.getParent() != null) {
                    footerView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.bc, null);
                }
            }
        }
    }

    private void styleListView() {
        // Styling and the footer are applied only when both the list and the footer exist. The
        // footer is added as selectable with no data object.
        if (footerView != null && listView != null) {
            listView.setDividerHeight(0);
            listView.setPadding(0, 0, 0, 0);
            listView.setFastScrollEnabled(false);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setVerticalScrollBarEnabled(false);

            listView.addFooterView(footerView, null, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows values that changed while the screen was hidden.
        refreshSummaries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The row is checked for every request code, not only the one from launchCloseSystemPw.
        refreshCloseSystemPwPreference(closeSystemPwPreference);

        // 100 is the request code that launchCloseSystemPw uses. Unlike CloseSystemPWFragment,
        // this screen only reports code 10 and does not finish the activity.
        if (requestCode == 100) {
            final Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                if (!LockPermissionChecker.isSystemLockEnabled(activity)) {
                    StatReporter.report((byte) 10);
                }
            }
        }
    }

    private void refreshSummaries() {
        // appSettings is set in onCreate, so this guard covers calls made before it.
        if (appSettings == null) return;

        // remain
        final String image = appSettings.getRemainImage();
        progress = appSettings.getRemainProgress();
        if (remainPreference != null) {
            remainPreference.setRemainCount(progress);
            // The count is set before the image, and both are cached by the row if it is not bound
            // yet.
            remainPreference.setImageSource(image);
        }
        // usage
        final int localUsage = appSettings.getLocalUsage();
        final int webUsage = appSettings.getWebUsage();

        if (usagePreference != null) {
            usagePreference.setText(String.valueOf(localUsage));
        }

        if (secondUsagePreference != null) {
            secondUsagePreference.setText(String.valueOf(webUsage));
        }

        permissionGranted = LockPermissionChecker.isSystemLockEnabled(getActivity());
        // Code 1 is reported on every refresh, that is, on each resume.
        StatReporter.report((byte) 1);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String prefereceKey = preference.getKey();
        if (feedbackKey.equals(prefereceKey)) {
            showFeedbackDialog();
        } else if (shareKey.equals(prefereceKey)) {
            shareApp();
        } else if (closeSystemPwKey.equals(prefereceKey)) {
            launchCloseSystemPw();
        } else if (supportKey.equals(prefereceKey)) {
            IntentUtils.openSupportPage();
        }
        // Returning false leaves the click unconsumed. Keys that match none of the four branches
        // are ignored.
        return false;
    }

    private void showFeedbackDialog() {
        // Reports code 3 on opening the dialog, 5 on cancel and 4 on confirm; dismiss reports
        // nothing.
        StatReporter.report((byte) 3);
        final KFeedbackDialog dialog = new KFeedbackDialog(getActivity(), new FeedbackDialogListener() {

            @Override
            public void onCancel() {
                StatReporter.report((byte) 5);
            }

            @Override
            public void onConfirm() {
                StatReporter.report((byte) 4);
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.showDialog();
    }

    private void shareApp() {
        StatReporter.report((byte) 7);
        final Intent sendIntent = new Intent();
        // Plain-text share of R.string.bl. FLAG_ACTIVITY_NEW_TASK starts the chooser target in a
        // new task.
        sendIntent.setAction("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", getString(R.string.bl));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.safeStartActivity(getActivity(), sendIntent);
    }

    private void launchCloseSystemPw() {
        // Same flow as CloseSystemPWFragment.openSystemSettings, but with request code 100 so that
        // onActivityResult can recognise the return.
        StatReporter.report((byte) 9);
        // open system settings
        final Intent intent = IntentFactory.createLockSettingsIntent(App.getInstance());
        final Intent intent2 = IntentUtils.isIntentAvailable(App.getInstance(), intent) ? intent : new Intent(App.getInstance(), SplashActivity.class);
        IntentUtils.safeStartActivityForResult(this, intent2, 100);
    }

    final void showToast() {
        // Created once and reused, so repeated calls show the same Toast instance.
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.b5), Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    private RemainProgressListener progressListener = new RemainProgressListener() {
        @Override
        public void onProgressAdded(int percent) {
            if (appSettings == null) return;

            // Example: progress 95 plus 10 gives 105, capped to 100, so the toast is shown.
            // Progress 40 plus 10 gives 50 and takes the else branch. Once at 100, each further
            // click stays at 100 and shows the toast again.
            progress += percent;
            progress = Math.min(100, progress);

            if (progress >= 100) {
                showToast();
            } else {
                long storeValue = appSettings.getRemainStoreValue();
                appSettings.setRemainStoreValue(storeValue);
            }

            // update ui
            if (remainPreference != null) {
                remainPreference.setRemainCount(progress);
            }

            // The capped value is saved and code 2 is reported on every click, including clicks
            // made at 100.
            appSettings.setRemainProgress(progress);
            StatReporter.report((byte) 2);
        }
    };
}

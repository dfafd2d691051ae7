/*
 * Shows the device's launcher apps so the user can choose which ones carry a notification filter,
 * storing choices through a remote CoverIpcBinder service. onCreate builds the views, connects the
 * binder and starts LoadAppsTask. Off the UI thread, that task splits launcher packages into apps
 * that already have a filter and all other apps. The filtered apps go into a checked header grid;
 * the others go into a letter-grouped list for AppDrawerAdapter. Tapping a grid cell flips its
 * mark, updates the count in the title and sends the new enabled state with addNotifyFilter. Which
 * apps count as filtered depends on ipcBinder and filterModels being set before the task reads
 * them.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.g;
import com.cmcm.livelock.R;
import com.cmcm.livelock.binder.BaseBinderActivity;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.message.ipc.AppNotifyFilterModel;
import com.cmcm.livelock.message.ipc.CoverIpcBinder;
import com.cmcm.livelock.message.ipc.CoverIpcBinderImpl;
import com.cmcm.livelock.settings.AppFilter;
import com.cmcm.livelock.settings.SortableIndexItem;
import com.cmcm.livelock.settings.ui.appdrawer.AppDrawerAdapter;
import com.cmcm.livelock.settings.ui.appdrawer.AppDrawerListView;
import com.cmcm.livelock.settings.ui.appdrawer.AppGroup;
import com.cmcm.livelock.settings.ui.appdrawer.AppGroup.AppEntry;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.sysutil.PackageQuery;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LoadingAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The UI thread and the load task both use the sections and packageNames fields. The title count
 * in selectedCount changes only on the UI thread.
 */
public class AppDrawerControllerActivity extends BaseBinderActivity {

    public static final String TAG = AppDrawerControllerActivity.class.getSimpleName();

    private View loadingView;
    private View rootView;
    private boolean initialized;

    /**
     * Created only once per activity instance, so loadApps never starts a second load.
     */
    private LoadAppsTask loadTask;

    private Context context;
    private AppDrawerListView listView;
    private TitleBarLayout titleBar;
    private LinearLayout headerLayout;
    private FrameLayout listContainer;
    private AppDrawerAdapter adapter;
    private TableLayout rowTable;
    /**
     * Holds the letter-grouped list built by createSections. The task replaces this field instead
     * of filling it in place.
     */
    private List<AppGroup> sections = new ArrayList<AppGroup>();
    /**
     * Launcher package names from the latest load; the background thread swaps this set for a
     * fresh one.
     */
    private HashSet<String> packageNames = new HashSet<String>();

    /**
     * Cached copy of the service's filter list, set in onBinderConnected. buildSections reads it,
     * so it stays null when the binder was not yet connected, and the header grid then comes out
     * empty.
     */
    List<AppNotifyFilterModel> filterModels;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AppDrawerControllerActivity.class);
        // Starting an activity from a non-activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK; a caller activity's task is reused otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so anonymous listeners and the background task can inflate views and query packages
        // through the activity.
        context = this;

        setupWindowFlags();

        initViews();

        // A binder already connected in this process is handed over at once, so the load task
        // below finds ipcBinder and filterModels set.
        connectBinder();

        loadApps();

        // The root view is set only after loadApps has started; the spinner in it is already shown
        // by onPreExecute.
        setContentView(rootView);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Remote interface used for reading and adding notify filters; stays null until
     * onBinderConnected finds a binder.
     */
    private CoverIpcBinder ipcBinder;
    @Override
    public void onBinderConnected() {
        // cache the binder reference
        IBinder binder = getBinder(CoverIpcBinderImpl.class);
        if (binder != null) {
            ipcBinder = CoverIpcBinderImpl.asInterface(binder);
            try {
                // A RemoteException here leaves filterModels unchanged, so the previous value,
                // possibly null, stays in use.
                filterModels = ipcBinder.getNotifyFilters();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Below or at API 19 the status bar is made translucent; on every version content is laid out
     * under it, which is why setupTitleBar pads the title bar by the status bar height.
     */
    private void setupWindowFlags() {
        // KK translucent status bar
        if (Build.VERSION.SDK_INT <= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void initViews() {
        // Both checks guard against inflating twice; once initialized is set, a later call does
        // nothing even if rootView is still null.
        if (rootView == null && !initialized) {
            initialized = true;
            rootView = View.inflate(context, R.layout.cn, null);

            listView = (AppDrawerListView) rootView.findViewById(R.id.nx);

            // The header is inflated on its own because it is attached to the list later as a
            // header view, not placed in rootView.
            headerLayout = (LinearLayout) View.inflate(context, R.layout.co, null);
            rowTable = (TableLayout) headerLayout.findViewById(R.id.ny);

            listContainer = (FrameLayout) rootView.findViewById(R.id.nv);

            setupTitleBar(rootView);
            setupListView(listView);

            rootView.setVisibility(View.INVISIBLE);
            rootView.setVisibility(View.VISIBLE);
            loadingView = rootView.findViewById(R.id.nu);
        }
    }

    /**
     * Sets the title bar style and text and routes clicks on either of two view ids to finish().
     */
    private void setupTitleBar(View rootView) {
        titleBar = (TitleBarLayout) rootView.findViewById(R.id.ew);
        titleBar.setStyle(1);
        titleBar.setTitle(getString(R.string.fg));

        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.mf || id == R.id.ch) {
                    finish();
                }
            }
        });

        // extend the title bar below the status bar
        int paddingLeft = titleBar.getPaddingLeft();
        int paddingTop = titleBar.getPaddingTop();
        int paddingRight = titleBar.getPaddingRight();
        int paddingBottom = titleBar.getPaddingBottom();

        // Because the window is laid out fullscreen, the bar grows by the status bar height. For
        // example, a 48 px bar with a 24 px status bar gets a 72 px minimum height and 24 px more
        // top padding.
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getBaseContext());
        titleBar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.f3)
                + statusBarHeight);
        titleBar.setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom);
    }

    /**
     * Appends the count in brackets to the base title, e.g. a count of 3 shows the title text
     * followed by " (3)".
     */
    private void updateTitle(int selectedCount) {
        String title = getResources().getString(R.string.fg) + " (" + selectedCount + ")";
        titleBar.setTitle(title);
    }

    /**
     * The listener only records the latest first visible position and visible count; nothing else
     * in the activity reads them.
     */
    private void setupListView(AppDrawerListView listView) {
        listView.setClickable(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;
            private int visibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (this.firstVisibleItem != firstVisibleItem
                        || visibleItemCount != this.visibleItemCount) {
                    this.firstVisibleItem = firstVisibleItem;
                    this.visibleItemCount = visibleItemCount;
                }
            }
        });
    }

    private void loadApps() {
        if (loadTask == null) {
            loadTask = new LoadAppsTask();
            loadTask.execute();
        }
    }

    /**
     * Asks the service for the current filters on each call. Returns null when there is no binder
     * or the remote call fails, which containsPackage treats as having no filters.
     */
    private List<AppNotifyFilterModel> fetchFilterModels() {
        List<AppNotifyFilterModel> data = null;
        if (ipcBinder != null) {
            try {
                data = ipcBinder.getNotifyFilters();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Called on the UI thread with the filtered header rows and the full list sections. The header
     * is added only when at least one filtered row exists, and the lock layout inside it shows
     * only if the main list is non-empty.
     */
    private void applySections(List<AppGroup> sections, List<AppGroup> allSections) {
        if (sections != null && sections.size() > 0) {

            final View lockLayout = headerLayout.findViewById(R.id.nt);

            if (allSections != null && !allSections.isEmpty()) {
                lockLayout.setVisibility(View.VISIBLE);
            } else {
                lockLayout.setVisibility(View.GONE);
            }

            addRows(sections);
            // This runs before setAdapter in onPostExecute; on older platform versions ListView
            // accepts header views only before an adapter is set.
            listView.addHeaderView(headerLayout);
        }

        // Every header entry starts marked, so the title count starts at the number of filtered
        // apps. For example, rows of 4 and 2 apps give a count of 6.
        selectedCount = 0;

        if (sections != null) {
            for (AppGroup g : sections) {
                selectedCount += g.getApps().size();
            }
        }

        updateTitle(selectedCount);
    }

    /**
     * Turns each group into one table row of four cells. The four id arrays are indexed by cell
     * position, so cell j uses element j of each.
     */
    private void addRows(List<AppGroup> sections) {
        final int total = sections.size();

        // view ids of the four cells in a row
        final int[] idIcons = {
                R.id.nc,
                R.id.ni,
                R.id.nm,
                R.id.nq,
        };

        final int[] idNames = {
                R.id.nd,
                R.id.nj,
                R.id.nn,
                R.id.nr,
        };

        final int[] idCheckMarks = {
                R.id.ne,
                R.id.nk,
                R.id.no,
                R.id.ns,
        };

        final int[] idLayouts = {
                R.id.nb,
                R.id.nh,
                R.id.nl,
                R.id.np,
        };

        // A sorted list of 6 filtered apps arrives as two groups of 4 and 2, giving a full row and
        // a row whose last two cells are hidden.
        for (int i = 0; i < total; i++) {
            // add rows
            AppGroup section = sections.get(i);

            View item = View.inflate(this, R.layout.cm, null);

            for (int j = 0; j < 4; j++) {
                if (j < section.getApps().size()) {
                    View container = item.findViewById(idLayouts[j]);
                    AppEntry entry = section.getApps().get(j);

                    // Tags the cell with a flat index over all rows, e.g. row 2, cell 1 gives 2 *
                    // 4 + 1 = 9.
                    container.setTag(R.id.u, i * 4 + j);

                    VolleyImageView icon = (VolleyImageView) container.findViewById(idIcons[j]);
                    // In entries built by buildSections, getIconUrl holds the package name.
                    icon.setImageUrl(g.c(entry.getIconUrl()).toString());
                    container.findViewById(idIcons[j]).setVisibility(View.VISIBLE);

                    TextView appName = (TextView) container.findViewById(idNames[j]);
                    appName.setText(entry.getTitle());
                    container.findViewById(idNames[j]).setVisibility(View.VISIBLE);

                    // The check mark starts visible because every header entry is created marked.
                    container.findViewById(idCheckMarks[j]).setVisibility(View.VISIBLE);

                    AppDrawerOnClickListener listener = new AppDrawerOnClickListener();
                    listener.bind(section.getSortKey(), entry, idCheckMarks[j]);
                    container.setOnClickListener(listener);

                } else {
                    // INVISIBLE keeps the empty cell's space in the row, so the filled cells keep
                    // their width and position.
                    item.findViewById(idLayouts[j]).setVisibility(View.INVISIBLE);
                }
            }

            rowTable.addView(item);
        }

    }


    /**
     * Sends one filter whose label is the app title and whose enabled flag is the entry's current
     * mark. Does nothing without an entry or a binder, and a remote failure is only logged,
     * leaving the on-screen mark changed.
     */
    public void saveFilter(AppEntry entry) {
        if (entry == null || ipcBinder == null) {
            return;
        }

        AppNotifyFilterModel filter = new AppNotifyFilterModel();
        filter.setLabel(entry.getTitle());
        filter.setEnabled(entry.isMarked());
        // The package name is read from the icon URL field because the entries built here store
        // the package name there.
        filter.setPackageName(entry.getIconUrl());

        try {
            ipcBinder.addNotifyFilter(filter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * List clicks change the mark and the title count but, unlike header cells, send nothing to
     * the service. Entries whose icon URL is empty, such as letter headers and spacers, ignore
     * clicks.
     */
    private void setupAdapter(AppDrawerAdapter adapter) {
        adapter.setActionListener(new AppDrawerAdapter.AppDrawerListener() {
            @Override
            public void onItemClick(char key, AppEntry item) {
                final String packageName = item.getIconUrl();
                if (!TextUtils.isEmpty(packageName)) {
                    boolean checked = !item.isMarked();

                    if (checked) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }

                    updateTitle(selectedCount);
                    item.setMarked(checked);

                }
            }

            @Override
            public boolean onItemLongClick(AppEntry item) {
                return !TextUtils.isEmpty(item.getIconUrl());
            }
        });
        // Hands over whatever ipcBinder holds now, which is null if the binder has not connected.
        adapter.setIpcBinder(ipcBinder);
    }

    /**
     * Builds the header rows from launcher apps that already have a filter in the cached
     * filterModels, sorted and cut into groups of at most four. All entries start marked.
     */
    private List<AppGroup> buildSections() {
        List<AppGroup> sections = new ArrayList<AppGroup>();
        // Queries the launcher a second time instead of reusing the task's snapshot, so both lists
        // come from separate package queries.
        HashSet<String> packageNames = new HashSet<String>(queryLauncherPackages());

        List<AppNotifyFilterModel> filterModels = this.filterModels;
        List<SortableIndexItem> list = new ArrayList<SortableIndexItem>();
        for (String packageName : packageNames) {
            if (containsPackage(filterModels, packageName)) {
                list.add(new SortableIndexItem(packageName, this));
            }
        }
        Collections.sort(list);

        // Each outer pass takes up to four items from the shared iterator, so 6 items give groups
        // of 4 and 2. The last group is never empty because the loop only enters while an item
        // remains.
        for (Iterator<SortableIndexItem> it = list.iterator(); it.hasNext(); ) {

            AppGroup group = new AppGroup();
            List<AppEntry> apps = new ArrayList<AppEntry>();
            for (int i = 0; i < 4; i++) {
                if (it.hasNext()) {
                    SortableIndexItem item = it.next();
                    AppEntry entry = new AppGroup.AppEntry();
                    entry.setTitle(item.phonetic);
                    entry.setIconUrl(item.name);
                    entry.setMarked(true);
                    apps.add(entry);
                }

            }

            group.setApps(apps);
            sections.add(group);
        }
        return sections;
    }

    /**
     * Matches by exact package name; a null filter list matches nothing.
     */
    private boolean containsPackage(List<AppNotifyFilterModel> filterModels, String packageName) {
        if (filterModels != null) {
            for (AppNotifyFilterModel m : filterModels) {
                if (packageName.equals(m.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the list sections for apps without a filter. Each index letter gets a locked header
     * entry, and every group holds at most four entries. Returns null only when applications is
     * null.
     */
    private List<AppGroup> createSections(HashSet<String> applications) {
        List<AppGroup> sections = null;
        if (applications != null) {
            // Fetches fresh filters from the service rather than the cached filterModels, so the
            // list and the header grid may see different filter lists.
            List<AppNotifyFilterModel> filterModels = fetchFilterModels();

            sections = new ArrayList<AppGroup>();
            int max = 4;
            HashSet<String> sortableLetters = new HashSet<String>();

            List<SortableIndexItem> list = new ArrayList<SortableIndexItem>();
            for (String packageName : applications) {
                // Each unfiltered app adds its index letter to a set, so each letter gets exactly
                // one marker item below, however many apps share it.
                if (!containsPackage(filterModels, packageName)) {
                    SortableIndexItem item = new SortableIndexItem(packageName, this);
                    sortableLetters.add(item.indexLetter + "");
                    list.add(item);
                }
            }

            // The letter strings are turned into SortableIndexItem objects flagged by the extra
            // true argument. The loop below treats items with pinnedToTop as the start of a letter
            // group.
            List<SortableIndexItem> indexedList = createEntries(
                    sortableLetters.toArray(new String[sortableLetters.size()]));
            list.addAll(indexedList);

            // After sorting, the loop below expects each letter's marker item to come before that
            // letter's apps.
            Collections.sort(list);

            int current = 0;
            AppGroup group = null;
            List<AppEntry> entries = null;
            for (SortableIndexItem item : list) {

                // A marker starts a new expandable group whose first entry is a locked title cell
                // showing the letter, so the group has room for three apps.
                if (item.pinnedToTop) {

                    group = new AppGroup();
                    entries = new ArrayList<AppEntry>();
                    group.setApps(entries);
                    group.setSortKey(item.indexLetter);
                    group.setExpandable(true);
                    sections.add(group);

                    AppEntry entry = new AppGroup.AppEntry();
                    // The '{' index letter is shown as "#".
                    if (item.indexLetter == '{') {
                        entry.setTitle("#");
                    } else {
                        entry.setTitle(item.indexLetter + "");
                    }
                    entry.setLocked(true);

                    entries.add(entry);

                    current = 1;
                    continue;
                }

                // Skips apps that sort before any marker, since there is no group to add them to.
                if (group == null || entries == null) {
                    continue;
                }

                // current counts filled slots. For example, a letter with 5 apps gives [letter,
                // a1, a2, a3] and then [spacer, a4, a5].
                if (current < max) {

                    AppEntry entry = new AppGroup.AppEntry();
                    entry.setTitle(item.phonetic);
                    entry.setIconUrl(item.name);
                    entries.add(entry);

                } else {
                    // A continuation group keeps the same sort key but is not expandable. Its
                    // first slot is a spacer with an empty icon URL, so apps keep the columns used
                    // under the letter cell.
                    group = new AppGroup();
                    entries = new ArrayList<AppEntry>();
                    group.setApps(entries);
                    group.setSortKey(item.indexLetter);
                    sections.add(group);

                    AppEntry space = new AppGroup.AppEntry();
                    space.setIconUrl("");
                    entries.add(space);

                    AppEntry entry = new AppGroup.AppEntry();
                    entry.setTitle(item.phonetic);
                    entry.setIconUrl(item.name);
                    entries.add(entry);

                    current = 1;
                }

                // After a continuation group is made, current goes from 1 to 2, counting both the
                // spacer and the new app.
                current++;

            }
        }

        return sections;
    }

    private void refreshAdapter(List<AppGroup> sections) {
        adapter.setGroups(sections);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the adapter's groups and counts every entry that is not locked into totalCount, and
     * those among them that are marked into checkedCount. All counts stay zero when no adapter
     * exists yet.
     */
    public void updateCounts() {
        totalCount = 0;
        checkedCount = 0;
        hiddenCount = 0;

        if (adapter != null) {
            List<AppGroup> groups = adapter.getGroups();

            for (AppGroup group : groups) {
                for (AppEntry entry : group.getApps()) {
                    // Locked entries are the letter title cells; spacer entries are not locked and
                    // are counted too.
                    if (!entry.isLocked()) {
                        totalCount++;
                        if (entry.isMarked()) {
                            checkedCount++;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        updateCounts();
    }

    /**
     * selectedCount is the number shown in the title; the short counters are filled by
     * updateCounts.
     */
    private int selectedCount = 0;
    private short checkedCount = 0;
    private short totalCount = 0;
    private short hiddenCount = 0;
    private short unusedCount = 0;

    /**
     * Collects package names that have a launcher activity. Packages with several launcher
     * activities appear once because the result is a set.
     */
    private HashSet<String> queryLauncherPackages() {
        HashSet<String> applications = new HashSet<String>();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            List<ResolveInfo> apps = PackageQuery.queryActivities(context, intent);
            if (apps != null) {
                for (ResolveInfo info : apps) {
                    // Skips resolve results that are null, have no activity info or have an empty
                    // package name.
                    if (info == null || info.activityInfo == null
                            || TextUtils.isEmpty(info.activityInfo.packageName)) {
                        continue;
                    }

                    // Leaves out packages that AppFilter has no info for, and this app itself.
                    if (AppFilter.getInstance().getAppInfo(info.activityInfo.packageName) == null
                            || info.activityInfo.packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    applications.add(info.activityInfo.packageName);
                }
            }
        } catch (Exception ex) {
            // Any failure during the query is logged and whatever was collected before it is
            // returned, which may be an empty set.
            ex.printStackTrace();
        }
        return applications;
    }

    /**
     * Turns each letter string into a SortableIndexItem using the constructor with the extra true
     * flag; a null array gives an empty list.
     */
    private List<SortableIndexItem> createEntries(String[] strs) {
        List<SortableIndexItem> list = new ArrayList<SortableIndexItem>();
        if (strs != null) {
            for (int i = 0; i < strs.length; i++) {
                list.add(new SortableIndexItem(strs[i], true, this));
            }
        }
        return list;
    }

    /**
     * Click handler for one header grid cell, bound to its entry and to the id of that cell's
     * check mark.
     */
    public class AppDrawerOnClickListener implements View.OnClickListener {

        private char key;
        private AppEntry item;
        private int viewId;

        /**
         * Must be called before the listener is attached; onClick dereferences item without a null
         * check.
         */
        public void bind(char key, AppEntry item, int viewId) {
            this.key = key;
            this.item = item;
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            // Entries with an empty package name are not toggled and not saved.
            final String packageName = item.getIconUrl();
            if (!TextUtils.isEmpty(packageName)) {

                boolean checked = !item.isMarked();

                if (checked) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }

                updateTitle(selectedCount);
                item.setMarked(checked);
                // The check mark is looked up inside the clicked cell, since each cell has its own
                // check mark id. GONE hides it when the entry becomes unmarked.
                v.findViewById(viewId).setVisibility(item.isMarked() ? View.VISIBLE : View.GONE);

                // Saved after setMarked, so the filter's enabled flag equals the new mark.
                saveFilter(item);
            }

        }

    }

    /**
     * Loads and groups the apps off the UI thread; onPreExecute and onPostExecute run on the UI
     * thread and touch views.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private List<AppGroup> sections = new ArrayList<AppGroup>();
        /**
         * The header rows from buildSections; sections holds the task's own copy of the list
         * groups.
         */
        private List<AppGroup> filteredSections = new ArrayList<AppGroup>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // start loading animation
            loadingView.setVisibility(View.VISIBLE);
            // The spinner runs until onPostExecute hides the loading view and clears the
            // animation.
            loadingView.startAnimation(LoadingAnimation.createSpinAnimation());
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashSet<String> snapshotPkgNames;

            // The shared field is replaced by a fresh set, and the copy taken here is what the
            // rest of the task works with.
            synchronized (packageNames) {
                packageNames.clear();
                packageNames = queryLauncherPackages();
                // keep snapshot in order to avoid concurrent modification
                snapshotPkgNames = new HashSet<String>(packageNames);
            }
            // The new list sections replace the activity's field and are also copied into the
            // task's own list, which onPostExecute later shows.
            synchronized (AppDrawerControllerActivity.this.sections) {
                AppDrawerControllerActivity.this.sections.clear();
                AppDrawerControllerActivity.this.sections = createSections(snapshotPkgNames);
                sections.addAll(AppDrawerControllerActivity.this.sections);
            }
            // Reads filterModels as it stands now; if the binder has not connected by this point,
            // the header grid is empty.
            filteredSections = buildSections();

            List<String> updatedPkgNames = new ArrayList<String>();
            for (AppGroup section : sections) {
                if (section.isExpandable()) {
                    updatedPkgNames.add(section.getSortKey() + "");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Shows the list container and the header first, then creates the adapter, so the
            // header is attached before setAdapter.
            super.onPostExecute(result);

            // stop loading animation
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();

            listContainer.setVisibility(View.VISIBLE);
            applySections(filteredSections, sections);

            // A new adapter is made here, so adapter stays null until the first load ends, and
            // updateCounts counts nothing before then.
            adapter = new AppDrawerAdapter(context);
            setupAdapter(adapter);
            listView.setAdapter(adapter);

            // setGroups is followed by notifyDataSetChanged so the list redraws with the loaded
            // groups.
            refreshAdapter(sections);
        }
    }
}

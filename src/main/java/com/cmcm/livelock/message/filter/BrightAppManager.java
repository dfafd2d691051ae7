/*
 * Keeps in-memory lists of package-name hash codes that the bright-app DAO marks as selected
 * (bright) or not (dark), and answers whether a package counts as bright. A dark entry overrides
 * everything, then the built-in MessagingAppList, then a bright entry. getBrightApps joins this
 * with MessageAppFilter's filtered apps, and addBrightApp writes through the DAO and then rebuilds
 * both lists. Lookups and rebuilds hold the instance lock.
 */
package com.cmcm.livelock.message.filter;

import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.message.ipc.AppNotifyFilterModel;
import com.cmcm.livelock.message.ipc.KAppItem;
import com.cmcm.livelock.security.App;

import java.util.ArrayList;
import java.util.List;

public class BrightAppManager {
    private List<Integer> darkHashes;
    private List<Integer> brightHashes;
    private static BrightAppManager instance;

    /**
     * Lazily creates the single instance under the class lock; the first call reads the DAO on the
     * calling thread.
     */
    public static synchronized BrightAppManager getInstance() {
        if (instance == null) {
            instance = new BrightAppManager();
        }
        return instance;
    }

    BrightAppManager() {
        initLists();
    }

    public List<KAppItem> getBrightApps() {
        List<KAppItem> result = new ArrayList<KAppItem>();
        List<AppNotifyFilterModel> appList = MessageAppFilter.getInstance().getFilteredApps();
        if (appList != null) {
            for (AppNotifyFilterModel app : appList) {
                // Only apps that are enabled and pass isBrightApp are returned, each wrapped as a
                // selected KAppItem.
                if (app.isEnabled() && isBrightApp(app.getPackageName())) {
                    result.add(new KAppItem(app.getPackageName(), true));
                }
            }
        }
        return result;
    }

    boolean initLists() {
        // The lists must exist before reloadFromDao, which clears them first; the false return
        // carries no information.
        brightHashes = new ArrayList<Integer>();
        darkHashes = new ArrayList<Integer>();
        reloadFromDao();
        return false;
    }

    private synchronized void reloadFromDao() {
        brightHashes.clear();
        darkHashes.clear();
        List<KAppItem> allFilters = DaoFactory.getBrightAppDAO(App.getInstance()).getAllFilters();
        if (allFilters != null) {
            for (KAppItem appItem : allFilters) {
                // Only the String hashCode is kept, so two package names with the same hash count
                // as one entry.
                int hash = appItem.getPackageName().hashCode();
                if (appItem.isSelected()) {
                    brightHashes.add(hash);
                } else {
                    darkHashes.add(hash);
                }
            }
        }
    }

    boolean isInDarkList(String packageName) {
        synchronized (this) {
            if (darkHashes.contains(packageName.hashCode())) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean isInBrightList(String packageName) {
        synchronized (this) {
            if (brightHashes.contains(packageName.hashCode())) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void addBrightApp(String packageName, boolean isChecked) {
        DaoFactory.getBrightAppDAO(App.getInstance()).add(packageName, isChecked);
        reloadFromDao();
    }

    public boolean isBrightApp(String app) {
        boolean result = false;
        // Example: a name in both the dark list and MessagingAppList gives false, because the dark
        // check runs first.
        if (isInDarkList(app)) {
            result = false;
        } else if (MessagingAppList.isMessagingApp(app)) {
            result = true;
        } else if (isInBrightList(app)) {
            result = true;
        }
        return result;
    }
}

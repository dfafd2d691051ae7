/*
 * Resolves an installed app's display label from PackageManager. Results are kept in an in-memory
 * map keyed by package name and, on API 9 and above, in a database through LabelNameDao.
 * getAppLabel is the entry point: with the network available it goes through getLabel, which also
 * writes to the database, and otherwise through peekLabel, which touches only memory. A cached
 * entry is rebuilt when the PackageInfo passed in shows a newer lastUpdateTime, and package add or
 * remove events from MonitorManager drop and rebuild the entry. If no label can be built, the
 * package name itself is returned.
 */
package com.cmcm.livelock.settings.func;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.ArrayMap;

import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.dao.LabelNameDao;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.MonitorManager;
import com.cmcm.livelock.security.NetworkUtil;

public class AppLabelManager implements MonitorManager.MonitorListener {
    // singleton instance.
    private static AppLabelManager instance = new AppLabelManager();
    public static AppLabelManager getInstance(){
        return instance;
    }

    Context context;

    PackageManager packageManager;

    private int modeNone = 1;
    private int modeSimple = 2;
    private int modeCached = 3;
    private int modeCachedStrict = 3;
    /**
     * Chooses the branch in getLabel and peekLabel: the value 3 goes through the cache, and any
     * other value builds a fresh label on every call.
     */
    private int currentMode = modeNone;

    private AppLabelManager(){
        context = App.getInstance().getApplicationContext();
        packageManager = App.getInstance().getApplicationContext().getPackageManager();
    }

    // cache label for speeding up.
    private ArrayMap<String, LabelNameModel> labelCache = new ArrayMap<String, LabelNameModel>();

    private void refreshLabel(String pkgName) {
        // PackageInfo.lastUpdateTime and the label database are used only from API 9 on; below
        // that only memory is refreshed.
        if (Build.VERSION.SDK_INT >= 9) {
            // delete old.
            LabelNameDao labelDao = DaoFactory.getLabelNameDao(this.context);
            synchronized (this) {
                labelDao.deleteLabelInfo(pkgName);
                labelCache.remove(pkgName);
            }

            // add new.
            LabelNameModel info = buildLabelModel(pkgName, null);
            if (info != null) {
                putCachedModel(pkgName, info);
                labelDao.addProcess(info);
            }
        } else {
            // delete old.
            synchronized (this) {
                labelCache.remove(pkgName);
            }

            // add new.
            LabelNameModel info = buildLabelModel(pkgName, null);
            if (info != null) {
                putCachedModel(pkgName, info);
            }
        }
    }

    private LabelNameModel buildLabelModel(String pkgName, PackageInfo pkgInfo){
        LabelNameModel model = null;
        if (pkgInfo == null)
        {
            try {
                // A missing package is logged and leaves pkgInfo null, which makes this method
                // return null.
                pkgInfo = this.packageManager.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if( pkgInfo != null ){
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            model = new LabelNameModel();
            model.label = appInfo.loadLabel(this.packageManager).toString();
            if (model.label == null) {
                model.label = model.packageName;
            }
            model.packageName = pkgName;

            if (Build.VERSION.SDK_INT >= 9) {
                model.lastUpdateTime = pkgInfo.lastUpdateTime;
            } else {
                model.lastUpdateTime = 0L;
            }
        }
        return model;
    }

    private LabelNameModel getCachedModel( String pkgName ){
        LabelNameModel info;
        synchronized (this){
            info = labelCache.get(pkgName);
        }
        return info;
    }

    private void putCachedModel( String pkgName, LabelNameModel info ){
        synchronized (this){
            labelCache.put(pkgName, info);
        }
    }

    // get label name of specific package.
    public String getLabel( String pkgName, PackageInfo pkgInfo )
    {
        if( currentMode == modeCachedStrict || currentMode == modeCached ){
            LabelNameModel info = getCachedModel(pkgName);
            // check for update or install.
            if (info == null) {
                info = buildLabelModel(pkgName, pkgInfo);
                if (info != null) {
                    putCachedModel(pkgName, info);
                    if (Build.VERSION.SDK_INT >= 9) {
                        DaoFactory.getLabelNameDao(context).addProcess(info);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 9 && pkgInfo != null) {
                    // Stale check: a cached time of 1000 against an installed 2000 rebuilds the
                    // label; equal or older times keep the cached one.
                    if (info.lastUpdateTime < pkgInfo.lastUpdateTime) {
                        LabelNameModel oldInfo = info;
                        info = buildLabelModel(pkgName, pkgInfo);
                        if (info != null) {
                            LabelNameDao labelDao = DaoFactory
                                    .getLabelNameDao(context);
                            // The old row is deleted by its rowId before the new model is
                            // inserted; if the rebuild fails, the old entry is kept.
                            labelDao.deleteLabelInfo(oldInfo.rowId);
                            labelDao.addProcess(info);
                            putCachedModel(pkgName, info);
                        } else {
                            info = oldInfo;
                        }
                    }
                }
            }

            if(info != null){
                return info.label;
            }
        } else {
            LabelNameModel info = buildLabelModel(pkgName, pkgInfo);
            if(info != null){
                return info.label;
            }
        }
        // Fallback when no model could be built, for example when the package is not installed.
        return pkgName;
    }

    // get label name of specific package.
    public String peekLabel( String pkgName, PackageInfo pkgInfo )
    {
        if( currentMode == modeCachedStrict || currentMode == modeCached ){
            LabelNameModel info = getCachedModel(pkgName);
            // check for update or install.
            if (info == null) {
                info = buildLabelModel(pkgName, pkgInfo);
                if (info != null) {
                    putCachedModel(pkgName, info);
                }
            } else {
                // Same stale check as getLabel, but the database is left untouched.
                if (Build.VERSION.SDK_INT >= 9 && pkgInfo != null) {
                    if (info.lastUpdateTime < pkgInfo.lastUpdateTime) {
                        LabelNameModel oldInfo = info;
                        info = buildLabelModel(pkgName, pkgInfo);
                        if (info != null) {
                            putCachedModel(pkgName, info);
                        } else {
                            info = oldInfo;
                        }
                    }
                }
            }

            if(info != null){
                return info.label;
            }
        } else {
            LabelNameModel info = buildLabelModel(pkgName, pkgInfo);
            if(info != null){
                return info.label;
            }
        }
        return pkgName;
    }

    public String getAppLabel(String pkgName, PackageInfo pkgInfo){
        // Network availability only picks between persisting (getLabel) and memory-only
        // (peekLabel).
        if (NetworkUtil.isAvailable()) {
            return getLabel(pkgName, pkgInfo);
        } else {
            return peekLabel(pkgName, pkgInfo);
        }
    }

    @Override
    public int onMonitorEvent(int what, Object from, Object to) {
        if(what == MonitorManager.TYPE_PACKAGE_ADD){
            Intent intent = (Intent) to;
            // The event's Intent data is a package URI, so "package:a.b" yields "a.b"; add and
            // remove both just refresh.
            String pkgName = intent.getData().getSchemeSpecificPart();
            refreshLabel(pkgName);
        } else if(what == MonitorManager.TYPE_PACKAGE_REMOVE){
            Intent intent = (Intent) to;
            String pkgName = intent.getData().getSchemeSpecificPart();
            refreshLabel(pkgName);
        }

        // Returns 0 whatever the event.
        return 0;
    }
}

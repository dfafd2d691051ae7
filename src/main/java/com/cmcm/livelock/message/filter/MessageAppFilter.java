/*
 * Decides which installed packages count as filtered by combining three sets of package-name hash
 * codes. These are fixed hashes read from the wapp.dat asset, plus per-user enabled and disabled
 * choices read from the notify-filter DAO. A disabled choice always wins, then the asset set, then
 * an enabled choice. The constructor fills all three sets and picks the SMS package hash, and
 * refresh later rebuilds the DAO sets and re-reads the asset, partly on BackgroundThread.
 * getFilteredApps walks the installed packages and returns those that pass isFiltered.
 */
package com.cmcm.livelock.message.filter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.message.ipc.AppNotifyFilterModel;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.DeviceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageAppFilter {
    private static MessageAppFilter instance;
    /**
     * Hash of the package name treated as the SMS app, set by updateSmsPackageHash.
     */
    private Integer smsPackageHash;
    private Context context;
    private HashSet<Integer> fileHashes;
    private HashSet<Integer> enabledHashes;
    private HashSet<Integer> disabledHashes;

    public static synchronized MessageAppFilter getInstance() {
        if (instance == null) {
            instance = new MessageAppFilter();
        }
        return instance;
    }

    public MessageAppFilter() {
        context = App.getInstance().getApplicationContext();
        initialize();
    }

    private void initialize() {
        fileHashes = new HashSet<Integer>();
        enabledHashes = new HashSet<Integer>();
        disabledHashes = new HashSet<Integer>();
        reloadFromDao();
        loadFileHashes();
        updateSmsPackageHash();
    }

    public void updateSmsPackageHash() {
        // Before API 19 there is no default-SMS query, so the stock name is used. From 19 on, the
        // system default is requested when DeviceUtils permits it, and a null, empty or "android"
        // answer also falls back to the stock name.
        if (Build.VERSION.SDK_INT < 19) {
            smsPackageHash = "com.android.mms".hashCode();
        } else {
            if (DeviceUtils.canGetDefaultSmsPackage(context)) {
                String pkg = getDefaultSmsPackage(context);
                if (!TextUtils.isEmpty(pkg) && !pkg.equals("android")) {
                    smsPackageHash = pkg.hashCode();
                } else {
                    smsPackageHash = "com.android.mms".hashCode();
                }
            } else {
                smsPackageHash = "com.android.mms".hashCode();
            }
        }
    }

    // Telephony.Sms.getDefaultSmsPackage is looked up by reflection; null if unavailable
    private static final String getDefaultSmsPackage(Context context) {
        String result = null;
        try {
            Class<?> Telephony$Sms = Class.forName("android.provider.Telephony$Sms");
            Method getDefaultSmsPackage =
                    Telephony$Sms.getDeclaredMethod("getDefaultSmsPackage", new Class[]{Context.class});
            // The target method is static, so it is invoked with a null receiver; any failure to
            // find or call it is swallowed.
            result = (String) getDefaultSmsPackage.invoke(null, context);
        } catch (Exception ignore) {

        }
        return result;
    }

    public List<AppNotifyFilterModel> getFilteredApps() {
        List<AppNotifyFilterModel> list = new ArrayList<AppNotifyFilterModel>();
        List<PackageInfo> packages = com.cmcm.livelock.helper.ActivityLauncher.getInstalledPackages();
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                // The app's own package is never listed, and every returned model is marked
                // enabled because only filtered packages are added.
                if (!context.getPackageName().equals(packageInfo.packageName)) {
                    AppNotifyFilterModel model = new AppNotifyFilterModel();
                    model.setPackageName(packageInfo.packageName);
                    boolean filtered = isFiltered(packageInfo.packageName);
                    if (filtered) {
                        model.setEnabled(true);
                        list.add(model);
                    }
                }
            }
        }
        return list;
    }

    public synchronized boolean isFiltered(String packageName) {
        boolean result = false;
        // Example: a package present in wapp.dat that the user disabled is not filtered, because
        // the disabled check runs first.
        if (isInDisabledList(packageName)) {
            result = false;
        } else {
            if (isInFileList(packageName)) {
                result = true;
            } else {
                if (isInEnabledList(packageName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isInFileList(String packageName) {
        synchronized (fileHashes) {
            if (fileHashes.contains(packageName.hashCode())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adds to fileHashes without clearing, so repeated refreshes never drop a hash loaded earlier
     * and the set absorbs duplicates; an unreadable asset adds nothing.
     */
    private synchronized void loadFileHashes() {
        ArrayList<Integer> hList = AssetIntReader.readIntsFromAsset("wapp.dat");
        fileHashes.addAll(hList);
    }

    private boolean isInEnabledList(String packageName) {
        synchronized (enabledHashes) {
            if (enabledHashes.contains(packageName.hashCode())) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean isInDisabledList(String packageName) {
        synchronized (disabledHashes) {
            if (disabledHashes.contains(packageName.hashCode())) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void reloadFromDao() {
        // The DAO is read before the lock is taken, so only the set rebuild holds it. Clearing and
        // refilling inside one lock keeps isFiltered from seeing a half-built state.
        final List<AppNotifyFilterModel> list = DaoFactory.getLockerAppNotfiyFilterDao(context).getAllFilters();
        synchronized (this) {
            enabledHashes.clear();
            disabledHashes.clear();
            if (list != null) {
                for (AppNotifyFilterModel appNotifyFilterModel : list) {
                    int hash = appNotifyFilterModel.getPackageName().hashCode();
                    if (appNotifyFilterModel.isEnabled()) {
                        enabledHashes.add(hash);
                    } else {
                        disabledHashes.add(hash);
                    }
                }
            }
        }
    }

    public void refresh(final boolean force) {
        // With force, the DAO sets are rebuilt synchronously on the caller's thread before this
        // returns. Otherwise both the asset reload and the DAO reload run later on the background
        // handler, asset first.
        if (force) {
            reloadFromDao();
        }

        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                loadFileHashes();
                if (!force) {
                    reloadFromDao();
                }
            }
        });
    }

    public void refreshInBackground() {
        refresh(false);
    }

}

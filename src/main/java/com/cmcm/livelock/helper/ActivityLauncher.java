/*
 * Static helpers used across the app: installed-package and Play services checks, screen, storage,
 * network and SIM queries, and launching activities, a service and store or help pages. Most
 * launchers go through startActivitySafely, which catches any exception and returns false, so
 * callers choose a fallback from that boolean. openMarketApp, openStoreLink, openMarketOrWeb and
 * openHelpPage build on it. Storage paths come from getStorageDirectory, which prefers the app's
 * external files directory and falls back to the internal data directory.
 */
package com.cmcm.livelock.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cmcm.livelock.bean.PlaybackPosition;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.PackageScanner;
import com.cmcm.livelock.service.PermanentService;
import com.cmcm.livelock.util.LockerFileUtils;
import com.cmcm.livelock.util.PinyinUtil;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 主要用于Activity的启动.
 */

public final class ActivityLauncher {

    /**
     * True when at least one activity matches the intent with no resolve flags. A null intent
     * gives false; the context must not be null.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, 0) != null;
    }

    /**
     * Installed means getPackageInfo did not throw. A missing package raises
     * NameNotFoundException, which the catch turns into false, as it does any other exception.
     */
    public static boolean isPackageInstalled(Context context, String packageName2Check) {
        if (null == context || null == packageName2Check) {
            return false;
        }

        boolean result = true;

        try {
            context.getPackageManager().getPackageInfo(packageName2Check, 256);
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    private static FeatureInfo[] featureInfos = null;

    /**
     * Needs all three checks: the Play Store package is installed, and both Google services
     * framework packages are installed with bit 1 of applicationInfo.flags set, which is
     * ApplicationInfo.FLAG_SYSTEM, meaning they are part of the system image. The do-while(false)
     * lets each failed check break out with result still false.
     */
    public static boolean isGmsInstalled(Context context) {
        boolean result = false;
        do {
            if (!ActivityLauncher.isPackageInstalled(context, "com.android.vending")) {
                break;
            }

            PackageInfo packageInfo = ActivityLauncher.getPackageInfo4(context, "com.google.android.gsf");
            if (null == packageInfo || 1 != (packageInfo.applicationInfo.flags & 1)) {
                break;
            }

            packageInfo = ActivityLauncher.getPackageInfo4(context, "com.google.android.gsf.login");
            if (null == packageInfo || 1 != (packageInfo.applicationInfo.flags & 1)) {
                break;
            }

            result = true;
        } while (false);

        return result;
    }

    /**
     * Same lookup as isPackageInstalled, but it returns the PackageInfo. It returns null for null
     * arguments or when the lookup throws.
     */
    public static PackageInfo getPackageInfo4(Context context, String packageName2Check) {
        if (context == null || packageName2Check == null) {
            return null;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName2Check, 256);
        } catch (Exception ex) {

        }

        return packageInfo;
    }

    /**
     * 返回像素dp是一个像素值转换，因为它是需要根据 屏幕的密度来决定.
     *
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10dp at
        // density 1.5 is 15.5, which becomes 15, and 3dp at density 1.5 is 4.5 + 0.5, which gives
        // 5.
        return (int) (dp * density + 0.5f);
    }

    static Random randomInstance = null;
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Picks the directory in this order: the app's external files directory; otherwise
     * external-storage/locker/ when that directory can't be obtained; otherwise the app's internal
     * data directory. The internal data directory is also used when external storage isn't mounted
     * or the chosen directory still doesn't exist after mkdir.
     */
    public static String getStorageDirectory() {
        String storageDirectory = null;

        File externalFilesDir = null;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String extendStorage = Environment.getExternalStorageDirectory().getPath() + "/locker/";
            storageDirectory = extendStorage;
            // getExternalFilesDir exists only from API 8 (Froyo), so older devices keep the
            // /locker/ path on external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                externalFilesDir = getExternalFilesDir2();
                if (null != externalFilesDir) {
                    if (!externalFilesDir.exists()) {
                        externalFilesDir.mkdirs();
                    }
                    storageDirectory = LockerFileUtils.withTrailingSeparator(externalFilesDir.getPath());
                }
            }

            File file = new File(storageDirectory);
            // mkdir creates only the last path level and its result is ignored. The exists check
            // below decides whether to fall back.
            file.mkdir();

            if (!file.exists()) {
                storageDirectory = null;
            }
        } else {
            storageDirectory = null;
        }

        if (null == storageDirectory) {
            // Depends on the App instance already being created.
            storageDirectory = LockerFileUtils.withTrailingSeparator(App.getInstance().getApplicationInfo().dataDir);
        }

        return storageDirectory;
    }

    public static String getLogFilePath() {
        // getStorageDirectory runs twice here, repeating its directory checks and creation each
        // time; the result is that directory plus log.zip.
        return null == getStorageDirectory() ? null : getStorageDirectory() + "log.zip";
    }

    // 启动服务

    public static void startPermanentService(Context context, int checkType) {
        // The service receives checkType as the check_type extra. A null ComponentName means no
        // matching service was found and is only logged; exceptions such as SecurityException are
        // printed, not thrown.
        if (null == context) {
            return;
        }

        Intent service = new Intent(context, PermanentService.class);
        service.putExtra("check_type", checkType);

        try {
            ComponentName startService = context.startService(service);
            if (null == startService) {
                Log.e("Servive", "start service fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getDeviceModel() {
        String systemModel = "";
        try {
            // SystemProperties is a hidden platform class. "unknown" is returned when the property
            // is unset, and the empty initial value remains if the call throws.
            systemModel = SystemProperties.get("ro.product.model", "unknown");
        } catch (Exception e) {
        }
        return systemModel;
    }

    public static boolean isMicromax() {
        String systemModel = getDeviceModel();
        // Case-sensitive prefix match on the model string.
        if (systemModel.startsWith("Micromax")) {
            return true;
        }
        return false;
    }

    public static String getAndroidId() {
        String id = "";
        try {
            // Any exception yields an empty string instead of propagating.
            id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = "";
        }
        return id;
    }

    /**
     * 返回sdk 版本
     */
    public static int getSdkVersion() {
        return Integer.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Copies the scanner's list, dropping entries whose applicationInfo is null. Returns null, not
     * an empty list, when the scanner throws or returns null.
     */
    public static List<PackageInfo> getInstalledPackages() {
        List<PackageInfo> allPackageInfo = null;

        try {
            allPackageInfo = PackageScanner.getInstance().getPackages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<PackageInfo> realAppPackageInfos = null;
        if (allPackageInfo != null) {
            realAppPackageInfos = new ArrayList<PackageInfo>();
            for (int idx = 0; idx < allPackageInfo.size(); ++idx) {
                PackageInfo appPackageInfo = allPackageInfo.get(idx);
                if (appPackageInfo.applicationInfo == null) {
                    continue;
                }
                realAppPackageInfos.add(appPackageInfo);
            }
        }

        return realAppPackageInfos;
    }

    /**
     * Any exception from startActivity, such as ActivityNotFoundException, is logged with its
     * message under the StartActivityForResult tag and turned into false. Starting from a
     * non-activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, which the launchers below
     * set.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }

        boolean result = true;
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            if (ex != null) {
                SystemInfoLogger.writeLog("StartActivityForResult", ex.getMessage());
            }
            result = false;
        }

        return result;
    }

    /**
     * Same contract as startActivitySafely; the result comes back to the activity's
     * onActivityResult with requestCode.
     */
    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }

        boolean result = true;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            if (ex != null) {
                SystemInfoLogger.writeLog("StartActivityForResult", ex.getMessage());
            }
            result = false;
        }

        return result;
    }

    /**
     * Same contract, but the result is delivered to the fragment's onActivityResult.
     */
    public static boolean startFragmentForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            return false;
        }

        boolean result = true;
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            if (ex != null) {
                SystemInfoLogger.writeLog("StartActivityForResult", ex.getMessage());
            }
            result = false;
        }

        return result;
    }

    /**
     * 返回启动器程序的名称.
     */

    public static String getLauncherAppName(Context context) {
        // Resolves the default HOME activity. When no default launcher is chosen, Android resolves
        // to the system chooser in package "android", which is mapped to an empty string. Returns
        // null for a null context or when nothing resolves; otherwise returns the launcher
        // activity's label.
        String launcherPackageName = null; // not return "android" package ...

        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory("android.intent.category.HOME");
                ResolveInfo homeResolveInfo = packageManager
                        .resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (null != homeResolveInfo && null != homeResolveInfo.activityInfo
                        && null != homeResolveInfo.activityInfo.packageName) {
                    launcherPackageName = homeResolveInfo.activityInfo.packageName;
                    if (launcherPackageName.equals("android")) {
                        launcherPackageName = "";
                    } else {
                        launcherPackageName = homeResolveInfo.activityInfo.loadLabel(packageManager).toString();
                    }
                }
            }
        }

        return launcherPackageName;
    }

    /**
     * True only when the parent directory exists or is created and the write succeeds. Errors from
     * flush or close are printed but still give true. The file needs a parent path, because
     * getParentFile returns null for a bare name.
     */
    public static boolean writeStringToFile(String content, File file) {
        boolean result = false;
        File dirFile = file.getParentFile();
        do {
            if (dirFile.exists() || dirFile.mkdirs()) {
                FileWriter writer = null;
                try {
                    writer = new FileWriter(file);
                    writer.write(content);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    // Leaves the do-while with result still false; the writer was closed just
                    // above.
                    break;
                }

                try {
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result = true;
            }
        } while (false);
        return result;
    }

    /**
     * Keeps only characters that TextUtils.isGraphic accepts, testing each char on its own. For
     * example, "a\tb\n" becomes "ab". Null or empty input gives an empty string.
     */
    public static String stripNonGraphic(String suspectString) {
        if (TextUtils.isEmpty(suspectString)) {
            return "";
        }

        char[] inputChars = suspectString.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();

        for (char c : inputChars) {
            if (TextUtils.isGraphic(c)) {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();

    }

    /**
     * Returns true as soon as any network of type WIFI or MOBILE reports connected. Other types
     * are ignored, and a null info array means no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getTypeName().equalsIgnoreCase("WIFI")) {
                    if (info[i].isConnected()) {
                        return true;
                    }
                } else if (info[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a non-empty package name. The intent is limited to the Play Store package, so the call
     * fails and returns false when that app is missing. NEW_TASK allows launching from any
     * context.
     */
    public static boolean openMarketApp(String packageName, Context context) {
        boolean result = false;
        if ((packageName != null) && (packageName.length() != 0)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            intent.setData(uri);
            result = startActivitySafely(context, intent);
        }

        return result;
    }

    /**
     * A null package name does nothing.
     */
    public static void openStoreLink(String packageName, String url, Context context) {
        if (null != packageName) {
            // Fall back to the web link only when the market app could not be opened
            if (isGmsInstalled(context) && openMarketApp(packageName, context)) {
                return;
            }

            if (null == url) {
                // With no URL given, the fallback is the Play web details page for the package.
                url = "https://play.google.com/store/apps/details?id=" + packageName;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens this app's own store page; the null URL makes openStoreLink fall back to the Play web
     * page.
     */
    public static void openAppInStore() {
        Context context = App.getInstance().getApplicationContext();
        String packageName = context.getPackageName();
        openStoreLink(packageName, null, context);
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;

        // status_bar_height is a framework dimen. getIdentifier returns 0 when it isn't found,
        // leaving the height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Names a specific Play Store activity class. When that launch fails, the web page is opened
     * instead and false is returned, even if the browser did open.
     */
    public static boolean openMarketOrWeb(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse("market://details?id=" + packageName));

        if (!startActivitySafely(context, intent)) {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intentBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivitySafely(context, intentBrowser);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any failure, for example a null context or a missing power service, gives false.
     */
    public static boolean isScreenOn2(Context context) {
        boolean result = false;
        try {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            result = pm.isScreenOn();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isRtlLocale(Locale locale) {
        if (locale == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // TextUtils.getLayoutDirectionFromLocale is only available on 4.2+
            return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
        } else {
            final String language = locale.getLanguage();
            // "iw" is the legacy code that Java's Locale reports for Hebrew, so it has to be
            // checked instead of "he".
            return ("ar".equals(language) || "iw".equals(language)); // Arabic and Hebrew
        }
    }

    /*
     * 得到屏幕超时时间
     */
    public static int getScreenOffTimeout(Context context) {
        // Value is in milliseconds. It is 0 when the setting is absent or the read throws.
        int endtime = 0;
        try {
            endtime = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endtime;
    }
    
    /**
     * Null when the external files directory is unavailable or the call throws; callers check for
     * null.
     */
    @SuppressLint("NewApi")
    public static File getExternalFilesDir2() {
        File result = null;
        try {
            result = App.getInstance().getExternalFilesDir(null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The SIM operator is the numeric MCC+MNC code, and its first three digits are the MCC, so
     * "12345" gives "123". Returns an empty string when there is no operator or it is shorter than
     * three characters.
     */
    public static String getSimOperatorPrefix() {
        final String DEFAULT = "";
        String result = DEFAULT;
        do {
            TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();
            if (null == simOperator || simOperator.length() < 3) {
                break;
            }

            result = simOperator.substring(0, 3);
        } while (false);

        return result;
    }
    
	/**
	 * Returns null when file is null or StatFs throws, for example on a path that doesn't exist.
	 */
	public static PlaybackPosition getStorageInfo(File file) {
		PlaybackPosition result = null;
		if (null != file) {
			do {
				StatFs stat;
				try {
					stat = new StatFs(file.getPath());
				} catch (Exception e) {
					break;
				}
				long availableBlocks = stat.getAvailableBlocks();
				long totalBlocks = stat.getBlockCount();
				long blockSize = stat.getBlockSize();
				result = new PlaybackPosition();
				// total bytes, then available bytes
				result.start = totalBlocks * blockSize;
				// The block counts are multiplied as longs. 1,000,000 blocks of 4096 bytes is
				// 4,096,000,000 bytes, which would overflow an int.
				result.end = availableBlocks * blockSize;

			} while (false);
		}

		return result;
	}

    /**
     * The key a label is sorted by: each Chinese character is preceded by its pinyin initial so
     * it sorts among the Latin letters, other characters are upper-cased.
     */
    public static String getSortKey(String label) {
        if (label == null) {
            return "";
        }
        // Sized for two chars per input char, an initial plus the character.
        StringBuilder key = new StringBuilder(label.length() * 2);
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            // 0x4e00 is the start of the CJK Unified Ideographs block; every char from there
            // upward gets an initial. Other chars are only upper-cased, so "ab" gives "AB".
            if (c >= 0x4e00) {
                key.append(PinyinUtil.getInitial(App.getInstance(), c));
            }
            key.append(Character.toUpperCase(c));
        }
        return key.toString();
    }

    /**
     * True when the home screen is the top activity.
     */
    public static boolean isLauncherActive(Context context) {
        // Compares the default home package with the package of the top task's top activity. Any
        // missing piece or exception gives false, and so does the "android" chooser when no
        // default launcher is set.
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo home = context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (home == null || home.activityInfo == null || tasks == null || tasks.isEmpty()
                    || tasks.get(0).topActivity == null) {
                return false;
            }
            return home.activityInfo.packageName.equals(tasks.get(0).topActivity.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The system keyguard stays when the video lock screen is off.
     */
    public static boolean keepsSystemKeyguard() {
        return !LockerSettings.getInstance().isNewLockerEnabled();
    }

    /**
     * Opens the help page in a browser.
     */
    public static void openHelpPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerSetting.resolve(HELP_URL)));
        // NEW_TASK is required because the launch uses the application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(App.getInstance(), intent);
    }

    private static final String HELP_URL = "https://locker.example/livelock/help";

}

/*
 * Looks up installed-app metadata through the package manager. It gives a display label and an
 * icon for a package name, using the context held by NotificationParser, and an explicit launcher
 * intent built from an activity that answers a MAIN/LAUNCHER query for that package. Lookup
 * failures are caught and turned into null results, so callers must check for null rather than
 * expect exceptions.
 */
package com.alterel.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alterel.notification.NotificationParser;

import java.util.List;

public class PackageUtils {

	/**
	 * Returns null for an empty name or when NotificationParser has no context; otherwise the
	 * label comes from the package's ApplicationInfo, and any lookup error leaves it null.
	 */
	public static String getAppLabel(String packageName) {
		if (TextUtils.isEmpty(packageName) || NotificationParser.getContext() == null) {
			return null;
		}
		String label = null;
		// Works through the application context of the parser's context rather than that context
		// itself.
		Context context = NotificationParser.getContext().getApplicationContext();
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pkgInfo != null) {
				label = pkgInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return label;
	}
	
	/**
	 * Unlike getAppLabel there is no empty-name check; an unknown package raises
	 * NameNotFoundException, which the catch turns into null.
	 */
	public static Drawable getAppIcon(String packageName) {
		if (NotificationParser.getContext() == null) {
			return null;
		}
		try {
			PackageManager pm = NotificationParser.getContext().getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			return appInfo != null ? appInfo.loadIcon(pm) : null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The package is resolved first so unknown packages return null before any activity query;
	 * context must be non-null because the package manager is read outside any try.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();

		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pkgInfo == null) {
			return null;
		}
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(pkgInfo.packageName);
		List<ResolveInfo> list = null;
		try {
			list = pm.queryIntentActivities(mainIntent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null || list.isEmpty()) {
			return null;
		}
		// Only the first resolved launcher activity is used, so with several launcher activities
		// the choice follows the order the package manager returns.
		ResolveInfo info = list.get(0);
		if (info == null) {
			return null;
		}
		String pack = info.activityInfo.packageName;
		String activity = info.activityInfo.name;
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK lets the intent be started from a non-activity context such as a service or the
		// application context.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(new ComponentName(pack, activity));
		return launch;
	}
}

/*
 * Wraps PackageManager lookups. queryActivities keeps one static cached result shared by all
 * callers for a minute per intent hash, and getPackageInfo2 returns null instead of throwing.
 */
package com.cmcm.livelock.sysutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageQuery {

	static long lastQueryTime = 0;
	static long lastIntentHash = 0;
	
	private static List<ResolveInfo> cachedResolveInfos = null;

	public static List<ResolveInfo> queryActivities(Context context,
			android.content.Intent mainIntent) {
		long now = System.currentTimeMillis();
		List<ResolveInfo> list;
		// Reuse the last result for one minute when the same intent is queried again
		if (((now - lastQueryTime) < 60 * 1000) && (lastIntentHash == mainIntent.hashCode())) {
			list = cachedResolveInfos;
		} else {
			// A failed query returns the previous cached list, possibly null or from a different
			// intent, and leaves time and hash unchanged.
			try {
				cachedResolveInfos = context.getPackageManager()
						.queryIntentActivities(mainIntent, 0);
				lastQueryTime = now;
				lastIntentHash = mainIntent.hashCode();
				list = cachedResolveInfos;
			} catch (Exception e) {
				e.printStackTrace();
				list = cachedResolveInfos;
			}
		}
		
		return list;
	}

	public static PackageInfo getPackageInfo2(Context context, String pkgName) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}

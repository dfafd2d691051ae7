/*
 * Builds the path of the app database file and hands out database handles for DAOs that extend
 * this class. The constructor stores the application context and the converted path, which
 * getDatabase2 then uses. The static getWriteableDatabase converts the same file name again and
 * opens it through SQLiteManager. getDatabase instead returns a wrapper that works through a
 * content URI.
 */
package com.cmcm.livelock.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.util.LockerFileUtils;

import java.io.File;

public abstract class BaseDAONull implements SQLiteManager.SQLiteTable {

	private String dbName = null;

	public BaseDAONull(Context context) {
		mContext = context.getApplicationContext();
		dbName = ConvertDBPath(context, "cmlockerapp.db");
	}

	/**
	 * Returns the name unchanged if the context is null, the name is empty, the SDK is below 17 or
	 * the name is already absolute. Otherwise, with a files dir of /x/files, the name becomes
	 * /x/databases/cmlockerapp.db.
	 */
	private static String ConvertDBPath(Context context, String targetdbName) {
		if (context == null || TextUtils.isEmpty(targetdbName)) {
			return targetdbName;
		}
		if (ActivityLauncher.getSdkVersion() >= 17 && !targetdbName.startsWith(File.separator)) {
			File file = context.getFilesDir();
			if (file != null) {
				String targetPath = new File(file.getParentFile(), "databases").getAbsolutePath();
				targetPath = LockerFileUtils.withTrailingSeparator(targetPath);

				targetdbName = targetPath + targetdbName;
			}
		}

		return targetdbName;
	}

	protected Context mContext = null;

	/**
	 * Never returns: every exception passed in is rethrown wrapped in a RuntimeException.
	 */
	public void reportDBException(Exception e) {
		throw new RuntimeException(e);
	}

	/**
	 * Static form of getDatabase2 for callers that have no DAO instance.
	 */
	public static SQLiteDatabase getWriteableDatabase(Context context) {
		NetworkUtil.checkNetwork();
		String _dbName = ConvertDBPath(context, "cmlockerapp.db");
		return SQLiteManager.getInstance(context, AppDatabaseConfig.getInstance(), _dbName).getWritableDatabase();
	}

	public SQLiteDatabase getDatabase2() {
		NetworkUtil.checkNetwork();
		return SQLiteManager.getInstance(mContext, AppDatabaseConfig.getInstance(), dbName).getWritableDatabase();
	}
	private LockerWrapperDatabase wrapperDatabase = null;

	/**
	 * Synchronized so that concurrent first calls build only one wrapper for this instance.
	 */
	public synchronized LockerWrapperDatabase getDatabase() {
		if (wrapperDatabase == null) {
			wrapperDatabase = new LockerWrapperDatabase(mContext, Uri.parse("content://com.cmcm.provider.livelock.database/common"));
		}
		return wrapperDatabase;
	}
}

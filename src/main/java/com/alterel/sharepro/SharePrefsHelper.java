/*
 * Lazily creates one process-wide holder of the private "cm_share_preferences" store, using
 * double-checked locking on a volatile instance.
 */
package com.alterel.sharepro;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefsHelper {
	public static Context appContext;
	private static volatile SharePrefsHelper instance = null;
	private String prefsName = "cm_share_preferences";
	private SharedPreferences prefs = null;
	
	private SharePrefsHelper(Context context) {
		appContext = context;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed later are ignored, and
	 * appContext is set from that first one.
	 */
	public static SharePrefsHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (SharePrefsHelper.class) {
				if (instance == null) {
					instance = new SharePrefsHelper(context);
				}
			}
		}
		return instance;
	}
	protected SharedPreferences getPreferences(){
		return prefs;
	}


}

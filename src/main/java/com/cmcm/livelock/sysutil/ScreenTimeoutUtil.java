/*
 * Reads the system screen-off timeout in milliseconds and returns whole seconds, for example 15500
 * gives 15; it returns 0 when the setting cannot be read.
 */
package com.cmcm.livelock.sysutil;

import android.content.Context;
import android.provider.Settings;

public class ScreenTimeoutUtil {

	/**
	 * @return unit is second
	 */
	public static int getScreenOffTimeoutSeconds(Context context){
		int timeout = 0;
		try{
			timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			timeout = timeout / 1000;
		}catch(Exception e){
			e.printStackTrace();
		}
		return timeout;
	}
	
}

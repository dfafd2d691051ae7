/*
 * Schedules a repeating RTC alarm that starts this IntentService with a report action.
 * onHandleIntent does nothing, so each firing only starts the service and lets it finish.
 * scheduleAlarm first cancels an alarm with a matching PendingIntent, so repeated calls replace
 * the schedule instead of stacking it.
 */
package com.cmcm.livelock.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LockerAlarmIntentService extends IntentService {
	
	public LockerAlarmIntentService(){
		super("LockerAlarmIntentService");
	}
	
	/**
	 * 6小时执行一次
	 */
	private static final long LOCKERSERVICE_REPORT_INTERVAL = 6 * 60 * 60 * 1000L;
	
    /**
     * 发送 ACTION 的 Intent，用于每隔 LOCKERSERVICE_REPORT_INTERVAL 启
     * 动 LockerAlarmIntentService 的 PendingIntent
     */
    private static final String ACTION_LOCKERSERVICE_REPORT_START =
            "com.cmcm.livelock.KLockerServiceReport.ALARM";

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	/**
	 * 注册定时发送 alarm 
	 * 10分钟后首次发送，之后每6小时发送一次
	 */
	public static void scheduleAlarm(Context context){
        Intent intent = new Intent(context, LockerAlarmIntentService.class);
        intent.setAction(ACTION_LOCKERSERVICE_REPORT_START);
        // Same component, action and request code 0 each time, so this PendingIntent matches the
        // earlier one and cancel removes it.
        PendingIntent senderToday = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager amToday = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消进程中已存在的 PendingIntent
        amToday.cancel(senderToday);
        // RTC does not wake the device; the first run is 600000 ms (10 minutes) later, then every
        // 21,600,000 ms.
        amToday.setRepeating(AlarmManager.RTC,
        		System.currentTimeMillis() + 600000L, LOCKERSERVICE_REPORT_INTERVAL, senderToday);
	}

}

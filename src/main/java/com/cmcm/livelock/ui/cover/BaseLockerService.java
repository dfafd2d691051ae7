/*
 * Base for the locker service. Static helpers start or stop LockerService by intent, and protected
 * steps for the subclass record process restarts and kills in preferences, hide the system
 * keyguard under set conditions, build the broadcast filter and move the service to the
 * foreground. Static fields are shared by every instance in the process.
 */
package com.cmcm.livelock.ui.cover;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.service.EcmoService;
import com.cmcm.livelock.ui.floatwindow.PhoneStateReceiver;
import com.cmcm.livelock.util.SystemInfoLogger;

public class BaseLockerService extends Service {
    protected static boolean sRunning = false;
    protected static int sRestartCount = 0;
    protected static boolean sStarted = false;
    /**
     * startForegroundCompat does nothing on API 18 and above while this is null, so it must be set
     * before that call.
     */
    protected static LockerService lockerService = null;
    protected boolean keyguardHidden = false;
    protected boolean receiverRegistered = false;
    protected boolean userPresent = false;
    protected boolean simReady = false;
    protected PrefsStore prefs = null;
    protected PhoneStateListener phoneStateListener = null;
    protected PhoneStateReceiver phoneStateReceiver = null;
    protected TelephonyManager telephonyManager = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public static void startLockerService(Context appCtx) {
        appCtx.startService(new Intent(appCtx, LockerService.class));
    }

    public static void startLockerServiceForce(Context appCtx) {
        SystemInfoLogger.writeLog("LockerService", "startServiceForce");
        Intent intent = new Intent(appCtx, LockerService.class);
        // Marks this start with a true boolean extra that a plain start leaves out.
        intent.putExtra("extra_force_show_cover", true);
        appCtx.startService(intent);
    }

    protected void checkProcessRestart() {
        int currentPid = android.os.Process.myPid();
        LockerSettings lockerSettings = LockerSettings.getInstance();
        // A stored pid that differs from the current one means the process is new since it was
        // last recorded. Storing the new pid stops later calls in the same process from counting
        // again.
        if (lockerSettings.getCurrentPid() != currentPid) {
            lockerSettings.setAppDayKilled(lockerSettings.getAppDayKilled() + 1);
            lockerSettings.setCurrentPid(currentPid);
        }

        final PrefsStore store = PrefsStore.getInstance(getApplicationContext());
        int lockerStart = store.getServiceKillFlag();
        int dayKillNum = store.getServiceKillNumber();
        if (lockerStart == 10086) {
            //已经设置过，表明Service在运行中被Kill了
            dayKillNum++;
            PrefsStore.getInstance(getApplicationContext()).setServiceKillNumber(dayKillNum);
        }
        //设置标记
        PrefsStore.getInstance(getApplicationContext()).setServiceKillFlag(10086);

    }

    protected void hideKeyguardIfNeeded() {
        long bootStartTimeMills = PrefsStore.getInstance(getApplicationContext()).getLockerBootStartTag();
        // Hides only when the new locker is on, the SIM lock is not active, and either no secure
        // lock type is set or more than 120000 ms have passed since the boot tag. With a secure
        // lock, 90 s after the tag is skipped and 150 s hides.
        if (LockerSettings.getInstance().isNewLockerEnabled() &&
                (!KeyguardUtils.hasSecureLockType(getApplicationContext())
                        || System.currentTimeMillis() - bootStartTimeMills > 2 * 60 * 1000)
                && !KeyguardUtils.isSimCardSecurity(getApplicationContext())) {
            KeyguardUtils.hideKeyguard(getApplicationContext(), false);
            SystemInfoLogger.writeLog("LockerService", "hideKeyGuardView 1");
        }
    }

    protected IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("action_hide_cm_locer_cover");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Priority affects only ordered broadcasts, where a higher value is delivered earlier.
        filter.setPriority(1000);      //提高接收罗霍行优先级

        //添加一个接收广播类型
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
        filter.addAction("com.cmcm.cmlocker.alarm_video_call_action");
        filter.addAction("com.cmcm.cmlocker.fingerprint_unlock__action");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("com.screensaver.stop.exit_ACTION");
        filter.addAction("notification_permission_enabled");
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("com.cmcm.livelock.reset.public.data");
        filter.addAction("com.cmcm.livelock.opened.noti.permission");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("action_cloud_cfg_update");

        return filter;
    }

    public void startForegroundCompat() {
        // Below API 18 a blank Notification with a fixed id is used. From 18 on, the notice goes
        // through EcmoService using the static lockerService, and EcmoService is then started
        // itself.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1220, new Notification());
        } else {
            if (lockerService == null)
                return;
            try {
                EcmoService.startForegroundNotice(lockerService);
                Intent subIntent = new Intent(lockerService, EcmoService.class);
                lockerService.startService(subIntent);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopLockerService(Context appCtx) {
        SystemInfoLogger.writeLog("LockerService", "stopService");
        appCtx.stopService(new Intent(appCtx, LockerService.class));
    }

    protected void ensureForeground() {
        startForegroundCompat();
    }
}

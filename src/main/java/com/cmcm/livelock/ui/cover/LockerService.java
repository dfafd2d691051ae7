/*
 * Runs the lock-screen cover as a long-lived service. On the first start command it picks a cover
 * controller and registers screen, power, network and SIM broadcasts plus call-state listeners,
 * and it shows the cover at once if the screen is already off. Screen-off and screen-on broadcasts
 * are queued through a weakly held handler: screen-off skips busy calls and notifies the cover,
 * and screen-on starts the cover view only after a preceding lock. Call-state changes arrive both
 * as broadcasts and through a telephony listener, are re-read a second later, and hide a showing
 * cover when a call rings. onDestroy unregisters the receivers and listeners, shows the keyguard
 * again and clears the static service reference.
 */
package com.cmcm.livelock.ui.cover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcm.kinfoc2.KInfocManager;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.data.PublicDataReset;
import com.cmcm.livelock.device.HeadsetDetector;
import com.cmcm.livelock.device.ScreenState;
import com.cmcm.livelock.download.EmotionLoaderManager;
import com.cmcm.livelock.message.MessageManager2;
import com.cmcm.livelock.message.service.DefaultNotificationManager;
import com.cmcm.livelock.cache.BatteryMonitor;
import com.cmcm.livelock.cache.NetworkConnectMonitor;
import com.cmcm.livelock.report.ScreenInteractReport;
import com.cmcm.livelock.preload.VideoPreLoaderService;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.AppVersion;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.service.LockerAlarmIntentService;
import com.cmcm.livelock.ui.cover.controller.ActivityCoverController;
import com.cmcm.livelock.ui.cover.controller.CoverControlModeUtils;
import com.cmcm.livelock.ui.cover.controller.CoverController;
import com.cmcm.livelock.ui.cover.controller.FloatWindowCoverController;
import com.cmcm.livelock.ui.floatwindow.PhoneStateReceiver;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.LogUtil;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.ThreadManager;
import com.cmcm.livelock.util.SimUtil;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfig;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("deprecation")
public class LockerService extends BaseLockerService {

    /**
     * Stays null until initLockerOnce picks the float-window or activity implementation.
     */
    private CoverController cover;

    /**
     * Wall-clock time written by onTrimMemory, moved forward at most once per hour.
     */
    private long lastTrimTime = 0;

    /**
     * Holds the service only weakly, so pending screen messages don't keep a destroyed service
     * reachable; what 1 means screen-off with the broadcast intent in obj, and 2 means screen-on.
     */
    private static class LockerHandler extends Handler {
        private final WeakReference<LockerService> serviceRef;
        private LockerService service;

        LockerHandler(LockerService lockerService) {
            serviceRef = new WeakReference<>(lockerService);
        }

        @Override
        public void handleMessage(Message msg) {
            service = serviceRef.get();
            // Drops the message when the service has been collected, when there is no message, or
            // while LockerSettings reports a first run.
            if (service == null  || msg == null || LockerSettings.isFirstRun()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    service.handleScreenOff((Intent) msg.obj);
                    break;
                case 2:
                    service.handleScreenOn();
                    break;
                default:
                    break;
            }
        }
    }

    private void handleGuideIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            intent.getIntExtra("extra_msg_guide_from_type", -1);
        }
    }

    private LockerHandler handler = new LockerHandler(this);

    /**
     * Prefers the running service's PhoneStateReceiver for the call state and falls back to
     * TelephonyManager when there is no service or receiver. Any state other than CALL_STATE_IDLE,
     * such as ringing or off-hook, counts as busy.
     */
    public static synchronized boolean isCallBusy(Context context) {
        int callState;
        if (lockerService != null && lockerService.phoneStateReceiver != null) {
            callState = lockerService.phoneStateReceiver.getCallState2(context);
        } else {
            callState = queryCallState(context);
        }
        SystemInfoLogger.writeLog("LockerService", "getCallState: " + callState);
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }

    private static synchronized int queryCallState(Context context) {

        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState();
    }

    /**
     * One receiver serves every action in the filter from createIntentFilter. Screen-off and
     * screen-on are queued to the handler, and the other actions are handled inline.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SystemInfoLogger.writeLog("LockerService", "Receive:" + action + "-on-");
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    SimUtil.sessionStartTime = System.currentTimeMillis();
                    SimUtil.elapsedTime = System.currentTimeMillis();
                    // The intent travels in obj because handleScreenOff reads its "why" extra.
                    handler.sendMessage(
                            handler.obtainMessage(1, intent));
                    SystemInfoLogger.writeLog("LockerService","\u9501\u5c4f ACTION_SCREEN_OFF");
                    break;
                case Intent.ACTION_SCREEN_ON:
                    SimUtil.logEvent("LockerService -- onReceive -- action_screen_on");
                    handler.sendMessage(
                            handler.obtainMessage(2, intent));
                    break;

                case Intent.ACTION_USER_PRESENT:
                    handleUserPresent();
                    break;

                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    handleCloseSystemDialogs(intent);
                    break;

                case "android.intent.action.SIM_STATE_CHANGED":
                    handleSimStateChanged(intent);
                    break;
                case "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED":
                    KeyguardUtils.hideKeyguard(
                            getApplicationContext(), true);
                    KeyguardUtils.hideKeyguard(
                            getApplicationContext(), false);
                    SystemInfoLogger.writeLog("LockerService","hideKeyGuardView 4");
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    BatteryMonitor.getInstance().onPowerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    BatteryMonitor.getInstance().onPowerDisconnected();
                    break;
                case "action_cloud_cfg_update":
                    refreshCloudConfig();
                    break;
                case "com.cmcm.livelock.reset.public.data":
                    PublicDataReset.reset(getApplicationContext());
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    NetworkConnectMonitor.getInstance().checkNetwork();
                    break;
                case "com.cmcm.livelock.opened.noti.permission":
                    handleGuideIntent(intent);
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    break;
                default:
                    break;
            }
        }

        // Acts on the "reason" extra. "lock" locks right away. "homekey" destroys the cover
        // whenever a cover exists, because the middle branch excludes "homekey" and so never
        // catches it.
        private void handleCloseSystemDialogs(Intent intent) {
            String reason = intent.getStringExtra("reason");
            SystemInfoLogger.logIfEnabled("LockerService",
                    "close reason:" + reason);
            if ("lock".equals(reason)) {
                lockNow();
            }
            else if (ScreenState.isScreenOn(getApplicationContext())
                    && !"lock".equals(reason)
                    && !"homekey".equals(reason)
                    && !"cmlocker_disable_recentapps".equals(reason)) {
                if (!"globalactions".equals(reason)) {
                    if ("recentapps".equals(reason)) {
                    }
                }
            }
            else if ("homekey".equals(reason) && cover != null) {

                cover.onDestroy();
            }
        }
    };

    @Override
    public void onCreate() {
        // The static reference is published before super.onCreate and cleared after
        // super.onDestroy; isCallBusy reads it to reuse this service's phone receiver.
        lockerService = this;
        super.onCreate();
        SystemInfoLogger.writeLog("LockerService","\n\n\n LockerService onCreate ver:" + AppVersion.getVersionName() +
                "time:" + SystemClock.uptimeMillis()/1000);
        ensureForeground();
        hideKeyguardIfNeeded();
        DisplayUtil.init(getApplicationContext());
        // App.onCreate does this only in the ":locker" process; a service running in another
        // process does it here.
        if (!NetworkUtil.isCoverProcess()) {
            VideoInfoModel.getInstance().initDefaultVideo();
        }

        DefaultNotificationManager.getInstance().retainForLockScreen(getAppContext());

        checkProcessRestart();
        LockerAlarmIntentService.scheduleAlarm(getApplicationContext());

        // Posted to the main handler so the check runs after onCreate returns. If KeyguardUtils
        // reports SIM security, simSecurityState is set to 1 and the system keyguard is shown
        // again.
        App.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (KeyguardUtils.isSimCardSecurity(getApplicationContext())) {
                    KeyguardUtils.simSecurityState = 1;
                    KeyguardUtils.showKeyguard(getApplicationContext(), true);
                }
            }
        });

        VideoPreLoaderService.sendResumeCommand();
        initDownloader();
    }

    private void refreshCloudConfig() {
        CloudConfig.getInstance().update();
    }

    private void initDownloader() {
        EmotionLoaderManager.getInstance().loadEmotions(null);
    }

    /**
     * Runs its body once per service: keyguardHidden is the guard, so later onStartCommand calls
     * return at once.
     */
    private void initLockerOnce() {
        if (keyguardHidden) {
            return;
        }
        SystemInfoLogger.writeLog("LockerService","init");
        keyguardHidden = true;
        prefs = PrefsStore.getInstance(getApplicationContext());

        // The chosen mode is also stored in prefs: 1 for the float-window controller, 0 for the
        // activity controller.
        if (CoverControlModeUtils.isFloatWindowMode()) {
            cover = new FloatWindowCoverController();
            prefs.setLiveLockScreenMode(1);
        } else {
            cover = new ActivityCoverController();
            prefs.setLiveLockScreenMode(0);
        }

        registerPhoneStateReceiver();
        registerScreenReceiver();
        // If the screen is already off when the service starts, receiverRegistered is set so the
        // next screen-on starts the cover view. The cover is also shown now, unless a call is
        // active or the new locker is disabled.
        if (!ScreenState.isScreenOn(this)) {
            receiverRegistered = true;
            if (!isCallBusy(this)
                    && LockerSettings.getInstance().isNewLockerEnabled()) {
                showCover(false, false, false,null);
            }
        }
    }

    /**
     * simReady takes the wired-headset state. userPresent serves as the screen receiver's
     * registration flag, so the receiver is registered at most once and onDestroy knows whether to
     * unregister it.
     */
    private void registerScreenReceiver() {
        simReady = HeadsetDetector.isWiredHeadsetConnected(this);
        if(!userPresent) {
            IntentFilter intentFilter = createIntentFilter();
            getAppContext().registerReceiver(screenReceiver, intentFilter);
            userPresent = true;
        }
    }

    private void showCover(boolean show, boolean force, boolean phoneOff, Intent intent) {
        if (cover != null){
            cover.showCover(show, force, phoneOff,intent);
        }
    }

    public Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }

    /**
     * Registers the PhoneStateReceiver on the application context at most once. Each state change
     * it reports runs handleCallStateChange one second later on the main handler, so the state is
     * read a second after the event.
     */
    private void registerPhoneStateReceiver() {
        if (phoneStateReceiver == null) {
            phoneStateReceiver =  new PhoneStateReceiver();
            phoneStateReceiver.setListener(new PhoneStateReceiver.StateListener() {
                @Override
                public void onStateChanged() {
                    SystemInfoLogger.writeLog("phone_call_tag",
                            "PhoneStateReceiver onCall onReceive0");

                    App.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleCallStateChange();
                        }
                    },1000);
                }
            });
            IntentFilter phoneIntentFilter = new IntentFilter(
                    TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            getAppContext().registerReceiver(phoneStateReceiver, phoneIntentFilter);
        }
        // Called on every registration, but it returns early once telephonyManager is set.
        listenPhoneState();
    }

    /**
     * Adds a TelephonyManager call-state listener as a second source. Each callback is turned into
     * a synthetic ACTION_PHONE_STATE_CHANGED intent and passed to the receiver's onReceive with a
     * null context.
     */
    private void listenPhoneState() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (phoneStateListener == null) {
                phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        SystemInfoLogger.writeLog("phone_call_tag",
                                "onCallStateChanged onReceive1");
                        Intent intent = new Intent();
                        intent.setAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                        if (phoneStateReceiver != null) {
                            phoneStateReceiver.onReceive(null, intent);
                        }
                    }
                };
            }
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Maps the state to sRestartCount (1 ringing, 2 off-hook, 0 idle) and sets sStarted only when
     * that code differs from the stored one. For example, two ringing reports in a row give
     * sStarted true and then false, so the cover is hidden once. Any other state leaves both
     * fields unchanged.
     */
    private void handleCallStateChange() {
        int state;
        if (phoneStateReceiver != null) {
            state = phoneStateReceiver.getCallState2(getApplicationContext());
        } else {
            state = queryCallState(getApplicationContext());
        }
        String callStateString = "";
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            sStarted = sRestartCount != 1;
            sRestartCount = 1;
            callStateString += "CALL_STATE_RINGING";
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            sStarted = sRestartCount != 2;
            sRestartCount = 2;
            callStateString += "CALL_STATE_OFFHOOK";
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            sStarted = sRestartCount != 0;
            sRestartCount = 0;
            callStateString += "CALL_STATE_IDLE";
        }
        SystemInfoLogger.writeLog("phone_call_tag", "callState: " + callStateString + " phoneCallStateChanged: " + sStarted);
        if (sStarted) {
            // Only a ringing call acts, by hiding a showing cover; idle and off-hook only log.
            if (sRestartCount == 1) {
                SystemInfoLogger.writeLog("phone_call_tag", "onCall busy");
                if (cover != null) {
                    if (cover.isShowing()) {
                        SystemInfoLogger.writeLog("phone_call_tag", "onCall busy unlock");
                        cover.hideCover();
                    }
                }
            } else if (sRestartCount == 0) {
                SystemInfoLogger.writeLog("phone_call_tag", "onCallEnd startCover");
            } else if (sRestartCount == 2) {
                SystemInfoLogger.writeLog("phone_call_tag", "on call offhook");
            }
        }
    }

    /**
     * Stops the telephony listener and unregisters the receiver. Nulling the receiver field makes
     * isCallBusy and handleCallStateChange fall back to TelephonyManager.
     */
    private void unregisterPhoneListeners() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (phoneStateReceiver != null) {
            getAppContext().unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * Hides the cover on unlock, but only when the new locker is enabled and the keyguard is
     * secure.
     */
    private void handleUserPresent() {
        SystemInfoLogger.debug("LockerService", "handleActionUserPresent -> ACTION_USER_PRESENT");

        Context ctx = getApplicationContext();
        if (LockerSettings.getInstance().isNewLockerEnabled()
                && KeyguardUtils.isKeyguardSecure(ctx)) {
            LogUtil.info("LockerService",
                    "[ handleActionUserPresent, unlock !!!!! ]");

            cover.hideCover();
        }
    }

    /**
     * A "READY" value in the "ss" extra hides the keyguard. simSecurityState is set to 0 while the
     * SIM states are scanned, then ends as 1 if any SIM needs a PIN or PUK and -1 otherwise. For
     * example, states [READY, PIN_REQUIRED] stop the loop at the second entry, show the keyguard
     * and leave 1.
     */
    private void handleSimStateChanged(final Intent intent) {
        final String state = intent.getStringExtra("ss");
        SystemInfoLogger.debug("Jason", "SIM_STATE_CHANGED state is : " + state);
        if (!TextUtils.isEmpty(state)) {
            if ("READY".equals(state)) {
                SystemInfoLogger.writeLog("LockerService","hideKeyGuardView 3");
                KeyguardUtils.hideKeyguard(
                        getApplicationContext(), false);
            }
        }
        KeyguardUtils.simSecurityState = 0;
        List<Integer> simStates = KeyguardUtils.getSimStates(getApplicationContext());
        for (Integer aInt : simStates) {
            SystemInfoLogger.writeLog("Jason", "SIM_STATE_CHANGED getSimState is : " + aInt);
            if (aInt == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || aInt == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                KeyguardUtils.simSecurityState = 1;
                KeyguardUtils.showKeyguard(getApplicationContext(), true);
                break;
            }
        }
        KeyguardUtils.simSecurityState = KeyguardUtils.simSecurityState == 1 ? 1 : -1;
        SystemInfoLogger.writeLog("simLock", "handleSimStateChanged change simlock from 0 to " + KeyguardUtils.simSecurityState);
    }

    /**
     * Skips the broadcast when sRunning is set and its "why" extra is 4; a missing extra defaults
     * to 0 and is not skipped. It also returns while a call is ringing or off-hook. Otherwise it
     * asks system dialogs to close on API 21 and up, then locks.
     */
    private void handleScreenOff(Intent intent) {

        if (sRunning) {
            int why = intent.getIntExtra("why", 0);

            if (why == 4) {
                SystemInfoLogger.writeLog("LockerService", "samsung screen off why is 4,not lock screen");
                return;
            }
        }
        if (isCallBusy(getAppContext())) {
            SystemInfoLogger.writeLog("LockerService", "handleScreenOff isPhoneBusyNow true");
            return;
        }
        SimUtil.logEvent("LockerService -- hanleScreenOff -- isPhoneBusyNow");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // This broadcast carries no "reason" extra. If this service's own receiver gets it,
            // handleCloseSystemDialogs sees a null reason and neither locks nor destroys the
            // cover.
            sendBroadcast(it);
        }

        SimUtil.logEvent("LockerService -- hanleScreenOff -- checkScreenSaver");
        lockNow();
    }

    /**
     * Clears the first-start flag, tells the cover the screen went off, and sets
     * receiverRegistered, which handleScreenOn checks before starting the cover view.
     */
    private void lockNow() {
        PrefsStore prefsStore = PrefsStore.getInstance(App.getInstance());
        if (prefsStore.isFirstStartFlag()) {
            prefsStore.setFirstStartFlag(false);
        }
        if (cover != null) {
            cover.notifyScreenOff();
        }
        receiverRegistered = true;
    }

    /**
     * Starts the cover view only after lockNow or an off-screen start set receiverRegistered, and
     * only when no call is active. The flag is then cleared, so a later screen-on without a new
     * lock does nothing, and the screen-light count is incremented. During a call the flag stays
     * set, so the next screen-on tries again.
     */
    private void handleScreenOn() {
        if (receiverRegistered) {
            if (!isCallBusy(this)) {
                if (cover != null) {
                    cover.startShowView();
                }
                receiverRegistered = false;
                prefs.incrementScreenLightCount();
            }
        }

        // Reports a screen interaction on every screen-on: information 1 when MessageManager2
        // holds messages, 2 when it holds none.
        if (MessageManager2.getInstance().getCount() > 0) {
            new ScreenInteractReport()
                    .setInformation((byte) 1)
                    .report(true);
        } else {
            new ScreenInteractReport()
                    .setInformation((byte) 2)
                    .report(true);
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters only if registerScreenReceiver actually registered the receiver.
        if (userPresent) {
            userPresent = false;
            getAppContext().unregisterReceiver(screenReceiver);
        }
        unregisterPhoneListeners();

        if (cover != null) {
            cover.onPause();
        }
        SystemInfoLogger.writeLog("LockerService", "LockerService onDestroy!");

        KeyguardUtils.showKeyguard(getApplicationContext(), true);
        PrefsStore.getInstance(getApplicationContext()).setServiceKillFlag(0);
        DefaultNotificationManager.getInstance().releaseLockScreen();

        KInfocManager.flush();
        ThreadManager.getInstance().shutdown();
        super.onDestroy();
        // Cleared last, so isCallBusy falls back to TelephonyManager from then on.
        lockerService = null;
    }


    /**
     * Every start runs initLockerOnce first. An "action_reload_locker_service" action, matched
     * case-insensitively, reloads the cover. Otherwise a true "extra_force_show_cover" extra shows
     * the cover unless CoverState says it is already showing or a call is busy. Every path returns
     * START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SystemInfoLogger.writeLog("LockerService", "onStartCommand: " + flags + " : " + startId);

        initLockerOnce();

        if (intent != null) {
            String action = intent.getAction();
            SystemInfoLogger.writeLog("LockerService", "onStartCommand:  action: " + action);
            if (action != null && action.equalsIgnoreCase("action_reload_locker_service")) {
                if (cover != null) {
                    cover.onReload();
                }
            } else {
                boolean show = intent.getBooleanExtra("extra_force_show_cover", false);
                if (show) {
                    if (CoverState.isShowing()) {
                        return START_STICKY;
                    }
                    if (isCallBusy(this)) {
                        return START_STICKY;
                    }
                    handleStartCover(intent);
                }
            }
        }
        SystemInfoLogger.writeLog("LockerService", "onStartCommand end");
        return START_STICKY;
    }

    /**
     * When the cover is hidden, it is shown forced with the optional "extra_cover_intent". When it
     * is already showing, that intent, if present, is passed to the cover instead.
     */
    private void handleStartCover(Intent intent) {
        SystemInfoLogger.writeLog("LockerService", "handleStartCoverCmd ");
        if (cover != null) {
            Intent extraIntent = intent.hasExtra("extra_cover_intent")
                    ? intent.getParcelableExtra("extra_cover_intent") : null;
            if (!cover.isShowing()) {
                showCover(true, true, false, extraIntent);
            } else {
                if (extraIntent != null) {
                    cover.onIntent(extraIntent);
                }
            }
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (cover != null) {
            // Both memory callbacks call the cover's onResume and then request a garbage
            // collection.
            cover.onResume();
        }
        System.gc();
        SystemInfoLogger.writeLog("LockerService", "onLowMemory ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (cover != null) {
            cover.onResume();
        }
        System.gc();
        SystemInfoLogger.writeLog("LockerService", "onTrimMemory level: " + level);

        long now = System.currentTimeMillis();
        // Moves lastTrimTime only when more than 3,600,000 ms has passed since the last move. For
        // example, trims at 0 and 30 minutes leave it at the first, and a trim at 61 minutes moves
        // it.
        if (now > lastTrimTime + 3600 * 1000) {
            lastTrimTime = now;
        }
    }

    /**
     * Does nothing until initLockerOnce has created a controller.
     */
    public void unlockCover() {
        if (cover != null) {
            cover.hideCover();
        }
    }
}

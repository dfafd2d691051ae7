/*
 * Sets up the cloud-config SDK and keeps ad requests to it on a timetable that changes with the
 * hour of day. start registers CubeReceiver, supplies the SDK with app version, package, language
 * and channel, and sets a repeating ten-minute alarm. Each time that alarm reaches CubeReceiver,
 * scheduleCheck runs adjustFrequency on a background thread. adjustFrequency picks an interval
 * from a fixed hour schedule. Whenever the interval changes, setInterval asks for an ad at once
 * and re-arms a second repeating alarm whose broadcasts lead CubeReceiver to request ads.
 */
package com.cmcm.livelock.cube;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cmcm.livelock.sysutil.RandomUtil;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.helper.ChannelInfo;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.AppVersion;
import com.ijinshan.cloudconfig.info.CloudConfigHolder;
import com.ijinshan.cloudconfig.info.ConfigInfo;
import com.ijinshan.cloudconfig.sdk.CloudConfigListener;
import com.ijinshan.cloudconfig.sdk.CloudConfigSdk;
import com.ijinshan.cloudconfig.deepcloudconfig.CloudConfig;
import com.ijinshan.cloudconfig.deepcloudconfig.DeepConfigManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CubeManager {

    public static final int MINUTES_PER_DAY = (int) TimeUnit.HOURS.toMinutes(24);

    public static final String ACTION_REQUEST_AD = "com.cmcm.livelock.cube.CubeReceiver.action_request_ad";
    public static final String ACTION_CHECK_UPDATE_FREQUENCY = "com.cmcm.livelock.cube.CubeReceiver.action_check_update_frequency";

    /**
     * Used when the schedule cannot be parsed or has fewer than two entries.
     */
    public static final long DEFAULT_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private static CubeManager instance;
    private boolean initialized;
    /**
     * Stays -1 until the first adjustFrequency call. Because -1 is never a valid result, that
     * first call always changes it and arms the ad alarm.
     */
    private long interval = -1;

    public static synchronized CubeManager getInstance() {
        if (null == instance) {
            instance = new CubeManager();
        }
        return instance;
    }

    private CubeManager() {
    }

    /**
     * With onlyReload false it also refreshes deep config and registers a receiver for the cloud
     * update broadcast only; the two alarm actions are added by start.
     */
    public static void initCloudConfig(Context applicationContext, boolean onlyReload) {
        CloudConfigSdk.init(applicationContext);
        CloudConfigSdk.setDebug(false);

        if (!onlyReload) {
            DeepConfigManager.getInstance().refresh();
            registerReceivers(applicationContext, false);
        }
    }

    public void start(Context context) {
        // Guards against running twice, which would register a second CubeReceiver and rebuild
        // both alarms.
        if (initialized) {
            return;
        }
        initialized = true;

        registerReceivers(context, true);

        CloudConfigSdk.setProduct(ChannelInfo.getChannel(), "live_lock");
        CloudConfigSdk.setListener(new ConfigListener());

        CloudConfig cloudConfig = CloudConfig.getInstance();
        cloudConfig.init();
        cloudConfig.requestAd();

        scheduleFrequencyCheck(context);

        String packageName = context.getPackageName();
        // the version code packs the dotted version parts into decimal digit groups
        int versionCode = AppVersion.getVersionCode();
        int major = versionCode / 10000000;
        int minor = (versionCode - 10000000 * major) / 100000;
        int point = (versionCode - 10000000 * major - 100000 * minor) / 10000;
        int build = versionCode % 1000;
        String appVersion = "" + major + '.' + minor + '.' + point + '.' + build;
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        ConfigInfo configInfo = new ConfigInfoProvider(App.getInstance().getApplicationContext(), appVersion, packageName);
        CloudConfigHolder.setConfigInfo(configInfo);

        // Deep config is refreshed only on the first start after the init-install flag was set,
        // because reading the flag also clears it.
        boolean lockerUpdated = consumePendingUpdate();
        if (lockerUpdated) {
            DeepConfigManager.getInstance().refresh();
        }

        CloudConfigSdk.commit();
    }

    private void scheduleFrequencyCheck(Context context) {
        Intent intent = new Intent(ACTION_CHECK_UPDATE_FREQUENCY);
        intent.setPackage(context.getPackageName());
        PendingIntent poll = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first replaces any earlier alarm for the same broadcast. The first check
        // fires at once and later ones every ten minutes.
        alarmManager.cancel(poll);

        long checkInterval = TimeUnit.MINUTES.toMillis(10);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), checkInterval, poll);
    }

    /**
     * Builds (start hour, interval minutes) pairs from two '#'-separated lists that must have the
     * same length. Start hours must be in 0..24 and strictly increasing, and intervals must be
     * positive, or the whole result is null. Intervals are clamped to 10..1440 minutes. With the
     * built-in strings the result is (6,15), (12,60), (17,15), (21,60), (24,360).
     */
    private ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> parseSchedule() {
        String schedules = "6#12#17#21#24";
        if (TextUtils.isEmpty(schedules)) {
            return null;
        }

        String hours = "15#60#15#60#360";
        if (TextUtils.isEmpty(hours)) {
            return null;
        }

        String[] scheduleArray = schedules.split("#");
        String[] hourArray = hours.split("#");
        if (scheduleArray.length < 1 || hourArray.length < 1 || scheduleArray.length != hourArray.length) {
            return null;
        }

        ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> list = null;
        for (int i = 0; i < scheduleArray.length; ++i) {
            String schedule = scheduleArray[i];
            String hour = hourArray[i];

            // A piece that does not parse stays at -1, which the range check below rejects, so the
            // whole schedule is refused.
            int s = -1;
            try {
                 s = Integer.parseInt(schedule);
            } catch (NumberFormatException e) {
                // ignore
            }

            int h = -1;
            try {
                 h = Integer.parseInt(hour);
            } catch (NumberFormatException e) {
                // ignore
            }

            if (s < 0 || s > 24 || h <= 0) {
                return null;
            }

            if (h < 10) {
                h = 10;
            }
            if (h > MINUTES_PER_DAY) {
                h = MINUTES_PER_DAY;
            }

            if (null == list) {
                list = new ArrayList<>();
            } else {
                // A start hour not greater than the previous one makes the whole schedule invalid,
                // which keeps the list sorted for the search in adjustFrequency.
                if (s <= list.get(list.size() - 1).getKey()) {
                    return null;
                }
            }
            list.add(new AbstractMap.SimpleEntry<>(s, h));
        }
        return list;
    }

    private Runnable checkTask = new Runnable() {

        @Override
        public void run() {
            adjustFrequency();
        }
    };

    /**
     * Parsing and alarm work run on the shared AsyncTask pool rather than on the broadcast
     * receiver's thread.
     */
    public void scheduleCheck() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(checkTask);
    }

    private void adjustFrequency() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int index = -1;
        long intervalMillis = DEFAULT_INTERVAL_MILLIS;

        ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> list;

        // do/while(false) lets any failed check break out with index still -1, which keeps the
        // default interval.
        do {
            list = parseSchedule();
            if (null == list) {
                break;
            }
            int listSize = list.size();
            if (listSize <= 1) {
                break;
            }

            // use the entry whose start hour was passed last; before the first start hour, use the last entry
            index = listSize - 1;
            // Worked cases with the built-in schedule: at hour 14 the first larger start is 17 at
            // i = 2, so index 1 gives 60 minutes. At hour 3 the break comes at i = 0, so index
            // stays 4 and gives 360 minutes. At hour 23 the break comes at 24, so index 3 gives 60
            // minutes.
            for (int i = 0; i < listSize; ++i) {
                if (hour < list.get(i).getKey()) {
                    if (i != 0) {
                        index = i - 1;
                    }
                    break;
                }
            }
        } while (false);

        if (index >= 0) {
            int interval = list.get(index).getValue();
            intervalMillis = TimeUnit.MINUTES.toMillis(interval);
        }
        setInterval(intervalMillis);
    }

    /**
     * Reads and clears the flag in one step, so each install is reported only once.
     */
    private boolean consumePendingUpdate() {
        boolean installComplete = LockerSettings.getInstance().isLockerInitInstall();
        if (installComplete) {
            LockerSettings.getInstance().setLockerInitInstall(false);
        }
        return installComplete;
    }

    /**
     * Every call registers a new CubeReceiver instance with the context passed in; start adds the
     * two alarm actions, while initCloudConfig adds only the cloud update action.
     */
    private static void registerReceivers(Context context, boolean start) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cmplay.activesdk.cloud_cfg.update");
        if (start) {
            filter.addAction(ACTION_REQUEST_AD);
            filter.addAction(ACTION_CHECK_UPDATE_FREQUENCY);
        }
        context.registerReceiver(new CubeReceiver(), filter);
    }

    private void scheduleAdRequest(Context context) {
        Intent intent = new Intent(ACTION_REQUEST_AD);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // The first alarm is due one interval from now. When now is within 3 s of a ten-minute
        // boundary (remaining below 3000 or above 597000), the time is shifted by
        // RandomUtil.randomIntBelow(120000) minus 60000 ms.
        long delay = 0;
        long currentTimeMillis = System.currentTimeMillis();
        long msg = 600000;
        int remaining = (int) (currentTimeMillis % msg);
        if (remaining < 3000 || remaining > msg - 3000) {
            delay = RandomUtil.randomIntBelow(120000) - 60000;
        }
        // Reads the interval field, so it must run after setInterval has stored a real value; the
        // only caller does so.
        alarmManager.setRepeating(AlarmManager.RTC, currentTimeMillis + interval + delay, interval, pendingIntent);
    }

    private void setInterval(long intervalMillis) {
        // An unchanged interval does nothing, so the ten-minute check does not keep re-arming the
        // ad alarm or sending extra ad requests.
        if (interval != intervalMillis) {
            interval = intervalMillis;

            CloudConfig.getInstance().requestAd();
            scheduleAdRequest(App.getInstance().getApplicationContext());
        }
    }

    private static class ConfigInfoProvider implements ConfigInfo {
        private final Context context;
        private String version;
        private String packageName;

        public ConfigInfoProvider(Context context, String appVersion, String appPackageName) {
            this.context = context;
            version = appVersion;
            packageName = appPackageName;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public String getLanguage() {
            // Falls back to "en" when the configuration, its locale or the locale's language is
            // missing or empty.
            String language = "en";
            if (null != context.getResources().getConfiguration()) {
                Locale locale = context.getResources().getConfiguration().locale;
                if (null != locale) {
                    language = locale.getLanguage();
                    if (TextUtils.isEmpty(language)) {
                        language = "en";
                    }
                }
            }
            return language;
        }

        @Override
        public String getChannel() {
            return ChannelInfo.getChannelString();
        }
    }

    private static class ConfigListener implements CloudConfigListener {

        @Override
        public void onConfigUpdated(int errorCode, String message, String groupId) {
            /* do nothing */
        }

        @Override
        public long getExpireMillis() {
            // Sent to the SDK as a six-hour expiry for its config.
            return TimeUnit.HOURS.toMillis(6);
        }
    }
}

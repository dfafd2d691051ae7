/*
 * Keeps the lock screen's persisted state as a singleton over BaseSettings: install and update
 * flags, play and notification switches, counters, timestamps and the night-mode time range. It
 * also has an in-memory ready flag that is never persisted. Most members are plain key-bound get
 * and set pairs. A few are read-modify-write counters, two setters send a homepage report when a
 * switch is turned on, and isNewLockerEnabled combines the first-run check, screen support and two
 * stored switches. The night-mode methods share one text layout, "HH:mm - - HH:mm", whose default
 * depends on the new-user flag; they split it on "- -" and parse each side into a Date.
 */
package com.cmcm.livelock.config;

import android.content.Context;

import com.cmcm.livelock.report.HomepageReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.DeviceUtils;
import com.cmcm.livelock.util.DisplayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockerSettings extends BaseSettings {
    /**
     * Created eagerly at class load; every getInstance call returns this same object.
     */
    private static LockerSettings instance = new LockerSettings();

    public static LockerSettings getInstance() {
        return instance;
    }

    private static final String KEY_LOCKER_IS_INITIAL_INSTALL = "locker_cube_init_install";

    public boolean isLockerInitInstall() {
        // Defaults to true, so a clean install counts as an initial install until
        // setLockerInitInstall(false) is stored.
        return getBoolean(KEY_LOCKER_IS_INITIAL_INSTALL, true);
    }

    public void setLockerInitInstall(boolean value) {
        putBoolean(KEY_LOCKER_IS_INITIAL_INSTALL, value);
    }

    /**
     * Only a setter exists for this key here; nothing in this class reads it back.
     */
    private static final String KEY_LOCKER_IS_ACTION_UPDATE_OVER = "is_action_update_over";

    public void setActionUpdateOver(boolean isActionUpdateOver) {
        putBoolean(KEY_LOCKER_IS_ACTION_UPDATE_OVER, isActionUpdateOver);
    }

    private static final String KEY_LOCKER_CUBE_LOCKER_UPDATE_OVER_TIME = "cube_update_over_time";

    public void setCubeUpdateOverTime(long value) {
        putLong(KEY_LOCKER_CUBE_LOCKER_UPDATE_OVER_TIME, value);
    }

    public long getCubeUpdateOverTime() {
        // -1 means no update-over time has been recorded.
        return getLong(KEY_LOCKER_CUBE_LOCKER_UPDATE_OVER_TIME, -1);
    }

    private static final String KEY_LIVE_VIDEO_TOTAL_BRIGHT_SCREEN_TIME = "live_video_total_bright_screen_time";

    public void incrementLiveVideoTotalBrightScreenTime() {
        // Adds one to the stored value, starting from 0 when nothing is stored; three calls on a
        // clean store leave 3. This class has no setter for this key, so it only grows here.
        int value = getLiveVideoTotalBrightScreenTime();
        value++;
        putInt(KEY_LIVE_VIDEO_TOTAL_BRIGHT_SCREEN_TIME, value);
    }

    public int getLiveVideoTotalBrightScreenTime() {
        return getInt(KEY_LIVE_VIDEO_TOTAL_BRIGHT_SCREEN_TIME, 0);
    }

    private static final String KEY_LIVE_VIDEO_TODAY_BRIGHT_SCREEN_TIME = "live_video_today_bright_screen_time";

    /**
     * The today count has its own setter, so callers can reset it, for example to 0, independently
     * of the running total.
     */
    public void setLiveVideoTodayBrightScreenTime(int value) {
        putInt(KEY_LIVE_VIDEO_TODAY_BRIGHT_SCREEN_TIME, value);
    }

    public int getLiveVideoTodayBrightScreenTime() {
        return getInt(KEY_LIVE_VIDEO_TODAY_BRIGHT_SCREEN_TIME, 0);
    }

    private static final String KEY_LIVE_VIDEO_TODAY_BRIGHT_SCREEN_FIRST_RECORD_TIME = "live_video_today_bright_screen_first_record_data";

    public void recordLiveVideoTodayBrightScreenFirstTime() {
        // Stores wall-clock milliseconds; the getter returns 0 until this has run at least once.
        putLong(KEY_LIVE_VIDEO_TODAY_BRIGHT_SCREEN_FIRST_RECORD_TIME, System.currentTimeMillis());
    }

    public long getLiveVideoTodayBrightScreenFirstTime() {
        return getLong(KEY_LIVE_VIDEO_TODAY_BRIGHT_SCREEN_FIRST_RECORD_TIME, 0);
    }

    private static final String KEY_CAN_SHOW_LONG_CLICK_GUIDE = "key_can_show_long_click_guide";

    public boolean isShowLongClickGuide() {
        // Defaults to true, so the guide counts as showable until it is explicitly turned off.
        return getBoolean(KEY_CAN_SHOW_LONG_CLICK_GUIDE, true);
    }

    public void setShowLongClickGuide(boolean value) {
        putBoolean(KEY_CAN_SHOW_LONG_CLICK_GUIDE, value);
    }

    private static final String KEY_LONG_CLICK_NOT_CLICK_GUIDE_TIMES = "key_long_click_not_click_guide_times";

    public int getLongClickNotClickGuideTimes() {
        return getInt(KEY_LONG_CLICK_NOT_CLICK_GUIDE_TIMES, 0);
    }

    public void setLongClickNotClickGuideTimes(int times) {
        putInt(KEY_LONG_CLICK_NOT_CLICK_GUIDE_TIMES, times);
    }

    /**
     * This deprecated left-play-time key is separate from key_current_video_remain_time below, so
     * writes to one are not seen through the other.
     */
    private static final String KEY_LIVE_CURRENT_VIDEO_LEFT_PLAY_TIME = "live_current_video_left_play_time";

    @Deprecated
    public void setCurrentVideoLeftPlayTime(int time) {
        putInt(KEY_LIVE_CURRENT_VIDEO_LEFT_PLAY_TIME, time);
    }

    @Deprecated
    public int getCurrentVideoLeftPlayTime() {
        return getInt(KEY_LIVE_CURRENT_VIDEO_LEFT_PLAY_TIME, 0);
    }

    private static final String KEY_INFOC_COVER_FORCE_RPT_TIME = "infoc_cover_force_rpt_time";

    /**
     * 0 means no forced report time has been stored.
     */
    public long getInfocCoverForceRptTime() {
        return getLong(KEY_INFOC_COVER_FORCE_RPT_TIME, 0);
    }

    public void setInfocCoverForceRptTime(long time) {
        putLong(KEY_INFOC_COVER_FORCE_RPT_TIME, time);
    }

    /**
     * The id is appended directly to this prefix, so "abc" maps to key "key_add_times_abc", and a
     * null id gives "key_add_times_null".
     */
    private static final String PRE_KEY_ADD_TIMES = "key_add_times_";

    public void setAddTimes(String androidId, long time) {
        putLong(PRE_KEY_ADD_TIMES + androidId, time);
    }

    public long getAddTimes(String androidId) {
        return getLong(PRE_KEY_ADD_TIMES + androidId, 0);
    }

    public void incrementAddTimes(String androidId) {
        // Each id keeps its own count starting at 0, so two calls for the same id take it from 0
        // to 2, and other ids are unaffected.
        long times = getAddTimes(androidId);
        times++;
        setAddTimes(androidId, times);
    }


    /**
     * Lives only in memory: it is false each time the process starts and, unlike the stored keys,
     * is not written through the store.
     */
    private boolean ready = false;

    /**
     * Static, so no instance is needed. It returns true only when an application context exists,
     * the store has no previous version code (isFreshInstall), and DeviceUtils does not flag the
     * device as special. A null context gives false.
     */
    public static boolean isFirstRun() {
        Context appContext = App.getAppContext();
        if (appContext != null) {
            PrefsStore store = PrefsStore.getInstance(appContext);
            if (store.isFreshInstall() && !DeviceUtils.isSpecialDevice(appContext)) {
                return true;
            }
        }
        return false;
    }

    private static final String KEY_ENABLE_NEW = "locker_enable_new";

    /**
     * When isFirstRun() is true this always returns false. Otherwise the stored switch
     * decides, and it defaults to true.
     */
    public boolean isNewLockerEnabled() {
        if (!isFirstRun()) {
            // an unsupported screen needs the user's explicit opt-in
            if (!DisplayUtil.isScreenSupported()) {
                // Both stored switches must be true here. The opt-in defaults to false while the
                // enable switch defaults to true, so a device with an unsupported screen and
                // nothing stored gets false. With the opt-in set to true and the enable switch
                // never written, the result is true.
                return isScreenLowButWantToUse() && (getBoolean(KEY_ENABLE_NEW, true));
            } else {
                // A supported screen needs only the enable switch, which is true when nothing is
                // stored.
                return getBoolean(KEY_ENABLE_NEW, true);
            }
        } else {
            return false;
        }
    }

    public void setLockerEnableNew(boolean value) {
        putBoolean(KEY_ENABLE_NEW, value);
    }


    private static final String KEY_VOLUME_MUTE = "key_is_volume_mute";

    public boolean isVolumeMute() {
        // Muted by default, and play completely and play recursive also default to true.
        return getBoolean(KEY_VOLUME_MUTE, true);
    }

    public void setVolumeMute(boolean value) {
        putBoolean(KEY_VOLUME_MUTE, value);
    }

    private static final String KEY_PLAY_COMPLETELY = "key_is_play_completely";

    public boolean isPlayCompletely() {
        return getBoolean(KEY_PLAY_COMPLETELY, true);
    }

    public void setPlayCompletely(boolean value) {
        putBoolean(KEY_PLAY_COMPLETELY, value);
    }

    private static final String KEY_PLAY_RECURSIVE = "key_is_play_recursive";

    public void setPlayRecursive(boolean value) {
        // Only switching on sends report 20, before the value is written.
        if (value) {
            HomepageReport.report((byte) 20);
        }
        putBoolean(KEY_PLAY_RECURSIVE, value);
    }

    public boolean isPlayRecursive() {
        return getBoolean(KEY_PLAY_RECURSIVE, true);
    }

    private static final String KEY_SHOULD_DECREASE_LEFT_TIME = "key_is_should_decrease_left_time";

    @Deprecated
    public void setShouldDecreaseLeftTime(boolean value) {
        putBoolean(KEY_SHOULD_DECREASE_LEFT_TIME, value);
    }

    private static final String KEY_MESSAGE_NOTIFY_SWITCH = "message_notify_switch";

    public boolean isMessageNotifySwitch() {
        return getBoolean(KEY_MESSAGE_NOTIFY_SWITCH, true);
    }

    public void setMessageNotifySwitch(boolean value) {
        putBoolean(KEY_MESSAGE_NOTIFY_SWITCH, value);
    }

    private static final String KEY_MESSAGE_NOTIFY_BRIGHT_SCREEN = "message_notify_bright_screen";

    public boolean isMessageNotifyBrightScreen() {
        return getBoolean(KEY_MESSAGE_NOTIFY_BRIGHT_SCREEN, true);
    }

    public void setMessageNotifyBrightScreen(boolean value) {
        putBoolean(KEY_MESSAGE_NOTIFY_BRIGHT_SCREEN, value);
    }

    private static final String KEY_HAS_SHOW_BRIGHT_SCREEN_TIME_OUT = "has_show_bright_screen_time_out";

    public void setHasShownBrightScreenTimeOut(boolean value) {
        putBoolean(KEY_HAS_SHOW_BRIGHT_SCREEN_TIME_OUT, value);
    }

    public boolean hasShownBrightScreenTimeOut() {
        // false means the bright screen timeout has not been shown yet; the setter records that it
        // was.
        return getBoolean(KEY_HAS_SHOW_BRIGHT_SCREEN_TIME_OUT, false);
    }

    private static final String KEY_IS_NEW_USER_FOR_FUTRUE = "is_new_user_for_futrue";

    public boolean isNewUserForFuture() {
        // Also selects the night-mode default: true gives 07:00 to 23:00, false gives 00:00 to
        // 23:59.
        return getBoolean(KEY_IS_NEW_USER_FOR_FUTRUE, false);
    }

    public void setNewUserForFuture(boolean value) {
        putBoolean(KEY_IS_NEW_USER_FOR_FUTRUE, value);
    }

    private static final String KEY_NIGHT_MODE_TIME = "night_mode_time";

    /**
     * The stored text must keep the "HH:mm - - HH:mm" layout that the start and end getters split
     * on.
     */
    public void setNightModeTime(String time) {
        putString(KEY_NIGHT_MODE_TIME, time);
    }

    public String getNightModeText() {
        //new user 07:00-23:00, others 00:00-23:59
        StringBuilder defaultTime = new StringBuilder();
        // Goes through the singleton rather than this; both refer to the same eager instance.
        if (LockerSettings.getInstance().isNewUserForFuture()) {
            defaultTime.append("07:00 - - 23:00");
        } else {
            defaultTime.append("00:00 - - 23:59");
        }
        return getString(KEY_NIGHT_MODE_TIME, defaultTime.toString());
    }

    public Date getNightModeStartTime() {
        StringBuilder defaultTime = new StringBuilder();
        if (LockerSettings.getInstance().isNewUserForFuture()) {
            defaultTime.append("07:00 - - 23:00");
        } else {
            defaultTime.append("00:00 - - 23:59");
        }
        String nightModeText = getString(KEY_NIGHT_MODE_TIME, defaultTime.toString());
        // Splitting "07:00 - - 23:00" on "- -" gives "07:00 " and " 23:00", with the surrounding
        // spaces kept.
        String[] time = nightModeText.split("- -");
        String[] hourAndMinute = time[0].split(":");
        // Parsing only "HH:mm" yields a Date on the epoch day in the default time zone, so only
        // the hour and minute are meaningful to callers.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            // DateFormat.parse(String) stops after the matched pattern, so the trailing space in
            // "07:00 " does not cause a failure.
            date = dateFormat.parse(time[0]);
        } catch (ParseException e) {
            // On a ParseException the trace is printed and null is returned, so callers must
            // handle a null Date.
            e.printStackTrace();
        }
        return date;
    }

    public Date getNightModeEndTime() {
        StringBuilder defaultTime = new StringBuilder();
        if (LockerSettings.getInstance().isNewUserForFuture()) {
            defaultTime.append("07:00 - - 23:00");
        } else {
            defaultTime.append("00:00 - - 23:59");
        }
        String nightModeText = getString(KEY_NIGHT_MODE_TIME, defaultTime.toString());
        String[] time = nightModeText.split("- -");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            // Uses the second part of the split. If the stored text has no "- -", the array has
            // one element, and this index throws ArrayIndexOutOfBoundsException, which the catch
            // does not handle.
            date = dateFormat.parse(time[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static final String KEY_LIVE_VIDEO_SWITCH_NEXT_TIME = "key_live_video_switch_next_time";

    public void incrementLiveVideoSwitchNextTime() {
        // Same read-add-write pattern as the bright-screen total: starts from 0 and only grows
        // here.
        int value = getLiveVideoSwitchNextTime();
        value++;
        putInt(KEY_LIVE_VIDEO_SWITCH_NEXT_TIME, value);
    }

    public int getLiveVideoSwitchNextTime() {
        return getInt(KEY_LIVE_VIDEO_SWITCH_NEXT_TIME, 0);
    }

    private static final String KEY_NEW_NOTIFICATION_ADD = "key_new_notification_add";

    public void setNewNotificationAdd(boolean result) {
        putBoolean(KEY_NEW_NOTIFICATION_ADD, result);
    }

    /**
     * Reflects only setReady calls made in this process since it started.
     */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    private static final String KEY_IS_FIRST_TIME_SHOW_COVER = "key_is_first_time_show_cover";

    public void setFirstTimeShowCover(boolean isFirst) {
        putBoolean(KEY_IS_FIRST_TIME_SHOW_COVER, isFirst);
    }

    private static final String KEY_PLAY_NEXT_COVER_SHOW_TIME = "key_play_next_cover_show_time";

    public int getPlayNextCoverShowTime() {
        // Has a setter but no increment, so callers must add to the value themselves.
        return getInt(KEY_PLAY_NEXT_COVER_SHOW_TIME, 0);
    }

    public void setPlayNextCoverShowTime(int value) {
        putInt(KEY_PLAY_NEXT_COVER_SHOW_TIME, value);
    }


    private static final String KEY_SHOW_NO_NOTIFICATION_PERMISSION_TIP = "key_show_no_notification_permission_tip";

    public void setShowNoNotificationPermissionTip(boolean value) {
        putBoolean(KEY_SHOW_NO_NOTIFICATION_PERMISSION_TIP, value);
    }

    private static final String KEY_CURRENT_VIDEO_REMAIN_TIME = "key_current_video_remain_time";

    /**
     * These millisecond-style long values default to 0 when unset, just like the play end time
     * below.
     */
    public void setCurrentVideoRemainTime(long value) {
        putLong(KEY_CURRENT_VIDEO_REMAIN_TIME, value);
    }

    public long getCurrentVideoRemainTime() {
        return getLong(KEY_CURRENT_VIDEO_REMAIN_TIME, 0);
    }

    private static final String KEY_CURRENT_VIDEO_PLAY_END_TIME = "key_current_video_play_end_time";

    public void setCurrentVideoPlayEndTime(long value) {
        putLong(KEY_CURRENT_VIDEO_PLAY_END_TIME, value);
    }

    public long getCurrentVideoPlayEndTime() {
        return getLong(KEY_CURRENT_VIDEO_PLAY_END_TIME, 0);
    }

    private static final String KEY_SCREEN_LOW_BUT_WANT_TO_USE = "key_screen_low_but_want_to_use";

    public void setScreenLowButWantToUse(boolean value) {
        putBoolean(KEY_SCREEN_LOW_BUT_WANT_TO_USE, value);
    }

    public boolean isScreenLowButWantToUse() {
        // Defaults to false; isNewLockerEnabled requires this to be true before an unsupported
        // screen can be enabled.
        return getBoolean(KEY_SCREEN_LOW_BUT_WANT_TO_USE, false);
    }


    private static final String KEY_LOCK_ACCOUNT = "lock_account";

    public void setLockAccount(String value) {
        putString(KEY_LOCK_ACCOUNT, value);
    }

    public String getLockAccount() {
        // Returns an empty string, not null, when nothing is stored.
        return getString(KEY_LOCK_ACCOUNT, "");
    }

    private static final String KEY_APP_DAY_KILLED = "key_app_day_killed";

    public void setAppDayKilled(int dayOfYear) {
        // Keeps only a day number, so the same day in different years cannot be told apart; 0
        // means nothing was stored.
        putInt(KEY_APP_DAY_KILLED, dayOfYear);
    }

    public int getAppDayKilled() {
        return getInt(KEY_APP_DAY_KILLED, 0);
    }

    private static final String KEY_CURRENT_PID = "key_current_pid";

    public int getCurrentPid() {
        // 0 is the default when no process id has been stored.
        return getInt(KEY_CURRENT_PID, 0);
    }

    public void setCurrentPid(int pid) {
        putInt(KEY_CURRENT_PID, pid);
    }

    private static final String KEY_SYSTEM_LANGUAGE_CHANGED = "system_language_changed";

    public boolean isSystemLanguageChanged() {
        return getBoolean(KEY_SYSTEM_LANGUAGE_CHANGED, false);
    }

    public void setSystemLanguageChanged(boolean value) {
        putBoolean(KEY_SYSTEM_LANGUAGE_CHANGED, value);
    }

    private static final String KEY_BAND_WIDTH_BITRATE = "band_width_bitrate";

    public void setBandWidthBitrate(long bitrate) {
        // Kept as a long; 0 means no bitrate recorded.
        putLong(KEY_BAND_WIDTH_BITRATE, bitrate);
    }

    public long getBandWidthBitrate() {
        return getLong(KEY_BAND_WIDTH_BITRATE, 0);
    }

    private static final String KEY_EMOTION_TOTAL = "key_emotion_total";

    public int getEmotionTotal() {
        return getInt(KEY_EMOTION_TOTAL, 0);
    }

    public void setEmotionTotal(int total) {
        putInt(KEY_EMOTION_TOTAL, total);
    }

    private static final String KEY_EMOTION_VERSION = "key_emotion_version";

    public long getEmotionVersion() {
        // 0 for both the emotion version and the last network fetch time when unset.
        return getLong(KEY_EMOTION_VERSION, 0);
    }

    public void setEmotionVersion(long emotionVersion) {
        putLong(KEY_EMOTION_VERSION, emotionVersion);
    }

    private static final String KEY_EMOTION_LAST_TIME_FROM_NET = "key_emotion_last_time_from_net";

    public void setEmotionLastTimeFromNet(long lastTime) {
        putLong(KEY_EMOTION_LAST_TIME_FROM_NET, lastTime);
    }

    public long getEmotionLastTimeFromNet() {
        return getLong(KEY_EMOTION_LAST_TIME_FROM_NET, 0);
    }

    private static final String KEY_CROP_GUIDE_SHOW = "key_crop_guide_show";

    public boolean isCropGuideShow() {
        return getBoolean(KEY_CROP_GUIDE_SHOW, false);
    }

    public void setCropGuideShow(boolean isShow) {
        putBoolean(KEY_CROP_GUIDE_SHOW, isShow);
    }

    private static final String KEY_IS_AUTO_SWITCH_VIDEO = "key_is_auto_switch_video";

    public void setAutoSwitchVideo(boolean value) {
        putBoolean(KEY_IS_AUTO_SWITCH_VIDEO, value);
    }

    public boolean isAutoSwitchVideo() {
        // Auto switching defaults to on, while its option and duration below default to -1 when
        // unset.
        return getBoolean(KEY_IS_AUTO_SWITCH_VIDEO, true);
    }

    private static final String KEY_AUTO_SWITCH_VIDEO_OPT = "key_auto_switch_video_opt";

    public void setAutoSwitchVideoOpt(int opt) {
        putInt(KEY_AUTO_SWITCH_VIDEO_OPT, opt);
    }

    public int getAutoSwitchVideoOpt() {
        // -1 means no option has been stored.
        return getInt(KEY_AUTO_SWITCH_VIDEO_OPT, -1);
    }

    private static final String KEY_AUTO_SWITCH_VIDEO_DURATION = "key_auto_switch_video_duration";

    public void setAutoSwitchVideoDuration(long duration) {
        putLong(KEY_AUTO_SWITCH_VIDEO_DURATION, duration);
    }

    public long getAutoSwitchVideoDuration() {
        // -1 means no duration has been stored.
        return getLong(KEY_AUTO_SWITCH_VIDEO_DURATION, -1);
    }

    private static final String KEY_MANUAL_SET_LOCK_SCREEN_CATEGORY = "key_manual_set_lock_screen_category";

    public void setManualSetLockScreenCategory(int value) {
        putInt(KEY_MANUAL_SET_LOCK_SCREEN_CATEGORY, value);
    }

    public int getManualSetLockScreenCategory() {
        // -1 means no category was set manually, which keeps it apart from a real category 0.
        return getInt(KEY_MANUAL_SET_LOCK_SCREEN_CATEGORY, -1);
    }

    private static final String KEY_PLAY_LIST_TYPE = "key_play_list_type";

    public void setPlayListType(int value) {
        putInt(KEY_PLAY_LIST_TYPE, value);
    }

    public int getPlayListType() {
        // Defaults to 0, unlike the manual category, which uses -1.
        return getInt(KEY_PLAY_LIST_TYPE, 0);
    }

    private static final String KEY_IS_MAIN_ACTIVITY_STARTED = "key_is_main_activity_started";

    public void setMainActivityStarted(boolean value) {
        putBoolean(KEY_IS_MAIN_ACTIVITY_STARTED, value);
    }

    public boolean isMainActivityStarted() {
        // Persisted, so a true value survives process restarts until it is cleared with
        // setMainActivityStarted(false).
        return getBoolean(KEY_IS_MAIN_ACTIVITY_STARTED, false);
    }

}

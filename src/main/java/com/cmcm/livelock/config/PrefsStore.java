/*
 * Wraps one SharedPreferences file, named after the package with a "_preferences" suffix, behind a
 * lazily built singleton. Each read and write is routed by process: the main process uses the
 * preferences directly and commits every write synchronously, while other processes forward the
 * same key and default to ConfigProvider. On top of these typed get and put methods it keeps
 * app-wide values such as channel ids, version codes, first-start and install times, campaign and
 * feedback fields, counters and traffic totals. Two identical helpers turn the stored or system
 * language and country into a LocaleInfo. getInstance must receive a non-null context before the
 * singleton is first touched.
 */
package com.cmcm.livelock.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cmcm.livelock.device.CarrierInfo;
import com.cmcm.livelock.provider.ConfigProvider;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.NetworkUtil;
import com.cmcm.livelock.settings.LocaleInfo;

import java.util.Locale;

public class PrefsStore {

    /**
     * Updated by each getInstance call with a non-null context. The holder reads it once when
     * building the instance, and the first-start methods read it on every call.
     */
    private static Context appContext = null;
    private SharedPreferences preferences = null;

    private PrefsStore(Context context) {
        // The context supplies only the package name; the preferences themselves are opened
        // through App.getInstance().
        String prefsName = context.getPackageName() + "_preferences";
        preferences = App.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public Locale getLocale() {
        return App.getInstance().getLocale();
    }

    /**
     * Holder idiom: the JVM builds the instance once, thread-safely, when this class is first
     * used, taking whatever appContext holds at that moment.
     */
    private static class InstanceHolder {
        private static final PrefsStore instance = new PrefsStore(appContext);
    }

    public static PrefsStore getInstance(Context context) {
        // A non-null context refreshes appContext with its application context before the instance
        // is returned. A null context returns the instance without changing appContext, so
        // creation fails if the first call passes null.
        if (context != null) {
            appContext = context.getApplicationContext();
            return InstanceHolder.instance;
        } else {
            return InstanceHolder.instance;
        }
    }

    public long getLong2(String key, long defValue) {
        // Each getter with the "2" suffix uses this same split: the main process reads the local
        // file, and other processes ask ConfigProvider with the same key and default.
        if (NetworkUtil.isMainProcess()) {
            return getPreferences().getLong(key, defValue);
        } else {
            return ConfigProvider.getLong(key, defValue);
        }
    }

    public boolean getBoolean2(String key, boolean defValue) {
        if (NetworkUtil.isMainProcess()) {
            return getPreferences().getBoolean(key, defValue);
        } else {
            return ConfigProvider.getBoolean(key, defValue);
        }
    }

    public int getInt2(String key, int defValue) {
        if (NetworkUtil.isMainProcess()) {
            return getPreferences().getInt(key, defValue);
        } else {
            return ConfigProvider.getInt(key, defValue);
        }
    }

    public String getString2(String key, String defValue) {
        if (NetworkUtil.isMainProcess()) {
            return getPreferences().getString(key, defValue);
        } else {
            return ConfigProvider.getString(key, defValue);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (NetworkUtil.isMainProcess()) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and returns only after the disk write, so each put
            // blocks its calling thread.
            editor.commit();
        } else {
            ConfigProvider.putBoolean(key, value);
        }
    }

    public void putLong(String key, long value) {
        if (NetworkUtil.isMainProcess()) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putLong(key, value);
            editor.commit();
        } else {
            ConfigProvider.putLong(key, value);
        }
    }

    public void putInt(String key, int value) {
        if (NetworkUtil.isMainProcess()) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(key, value);
            editor.commit();
        } else {
            ConfigProvider.putInt(key, value);
        }
    }

    public void putString(String key, String value) {
        if (NetworkUtil.isMainProcess()) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key, value);
            editor.commit();
        } else {
            ConfigProvider.putString(key, value);
        }
    }

    private SharedPreferences getPreferences() {
        // Every direct access runs NetworkUtil.checkProcess first.
        NetworkUtil.checkProcess();
        return preferences;
    }

    public void putIfcpd(String ifcpd, String serverId) {
        // Nothing is stored unless both strings are non-null and non-empty; the key is "ifcpds_"
        // followed by the first argument.
        if (null != ifcpd && !ifcpd.equals("")) {
            if (null != serverId && !serverId.equals("")) {
                putString("ifcpds_" + ifcpd, serverId);
            }
        }
    }

    public String getIfcpd(String ifcpd) {
        // Returns "" when nothing is stored for this key.
        return getString2("ifcpds_" + ifcpd, "");

    }

    /**
     * Creates locale settings from the stored language and country, falling back to the
     * system locale when none is selected.
     */
    public LocaleInfo createLocaleSettings(Context context) {
        // "language_default" and "country_default" mean nothing was selected; a stored value equal
        // to either one, ignoring case, also falls back to the system locale.
        String language = getString2("language_selected", "language_default");
        String country = getString2("country_selected", "country_default");
        if (language.equalsIgnoreCase("language_default")) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        if (country.equalsIgnoreCase("country_default")) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Runs after the fallback, so a stored country of HK and a system country of HK both
        // become TW, compared without regard to case.
        if ("HK".equalsIgnoreCase(country)) {
            country = "TW";
        }
        return new LocaleInfo(context, language, country);
    }

    /**
     * Same steps and result as createLocaleSettings, so changing one without the other makes them
     * disagree.
     */
    public LocaleInfo buildLocaleSettings(Context context) {
        String language = getString2("language_selected", "language_default");
        String country = getString2("country_selected", "country_default");
        if (language.equalsIgnoreCase("language_default")) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        if (country.equalsIgnoreCase("country_default")) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        if ("HK".equalsIgnoreCase(country)) {
            country = "TW";
        }
        return new LocaleInfo(context, language, country);
    }

    public void setAppChannelId(int id) {
        putInt("appChannelId", id);
    }

    public int getAppChannelId() {
        return getInt2("appChannelId", 0);
    }

    public void setAppChannelId2(String channelId) {
        putString("appChannelId2", channelId);
    }

    public String getAppChannelId2() {
        // The default is null, so this returns null when no channel id string is stored, unlike
        // most string getters here, which default to "".
        String value = getString2("appChannelId2", null);
        return value;
    }


    private static final String LOCK_PREFIX_FIRST_START = "nvfst";

    public void saveFirstStartTime() {
        // Uses appContext, so getInstance must already have been called with a non-null context.
        String serialNumber = CarrierInfo.getSerialNumber(appContext, appContext.getClass());
        if (!TextUtils.isEmpty(serialNumber)) {
            long firststarttime = getLong2(LOCK_PREFIX_FIRST_START + "_" + serialNumber, 0L);
            // Writes only while the stored value is 0, so the first recorded start for a serial is
            // kept and later calls leave it alone. An empty or null serial skips saving entirely.
            if (0L == firststarttime) {
                firststarttime = System.currentTimeMillis();
                putLong(LOCK_PREFIX_FIRST_START + "_" + serialNumber, firststarttime);
            }
        }
    }

    /**
     * Returns 0 when the serial is empty or no start time has been saved for it.
     */
    public long getFirstStartTime() {
        String serialNumber = CarrierInfo.getSerialNumber(appContext, appContext.getClass());
        long l = 0;
        if (!TextUtils.isEmpty(serialNumber)) {
            l = getLong2(LOCK_PREFIX_FIRST_START + "_" + serialNumber, 0L);
        }
        return l;
    }

    public void saveCampaignTrackingTime() {
        long firststarttime = getFirstStartTime();
        if (0L != firststarttime) {
            // Stores the elapsed milliseconds since the first start; a first start at 1,000 with
            // the current time at 61,000 stores 60,000. Nothing is written when no first start is
            // recorded.
            putLong("CampaignTrackingTime", System.currentTimeMillis() - firststarttime);
        }
    }

    public void setCampaignTrackingSource(String source) {
        putString("CampaignTrackingSource", source);
    }

    public String getCampaignTrackingSource() {
        return getString2("CampaignTrackingSource", "");
    }

    public void setFeedbackContactForCn(String value) {
        putString("FEEDBACK_CONTACT_FOR_CN", value);
    }

    public String getFeedbackContactForCn() {
        return getString2("FEEDBACK_CONTACT_FOR_CN", "");
    }

    public void setFeedbackContactForEmail(String value) {
        putString("FEEDBACK_CONTACT_FOR_EMAIL", value);
    }

    public String getFeedbackContactForEmail() {
        return getString2("FEEDBACK_CONTACT_FOR_EMAIL", "");
    }

    private final static String CM_FIRST_INSTALL_TIME = "cm_first_install_time";
    private final static String CM_FIRST_INSTALL_DAY = "cm_first_install_day";

    public void setFirstInstallTime(long value) {
        putLong(CM_FIRST_INSTALL_TIME, value);
    }

    public long getFirstInstallTime() {
        return getLong2(CM_FIRST_INSTALL_TIME, 0L);
    }

    /**
     * Only the install day has a setter here; the install time has both a setter and a getter.
     */
    public void setFirstInstallDay(int dayOfYear) {
        putInt(CM_FIRST_INSTALL_DAY, dayOfYear);
    }

    private static final String PREF_CURRENT = "AppVerCode_current";

    public void setCurrentAppVerCode(int value) {
        putInt(PREF_CURRENT, value);
    }

    public int getCurrentAppVerCode() {
        return getInt2(PREF_CURRENT, 0);
    }

    private static final String PREF_PREVIOUS = "AppVerCode_previous";

    public void setPreviousAppVerCode(int value) {
        putInt(PREF_PREVIOUS, value);
    }

    public int getPreviousAppVerCode() {
        return getInt2(PREF_PREVIOUS, 0);
    }

    /**
     * 当前是否是第一次安装运行（没有记录之前的版本号）
     *
     * @return true 代表第一次安装运行
     */
    public boolean isFreshInstall() {
        // Any nonzero previous code ends the fresh state; LockerSettings.isFirstRun builds its
        // check on this.
        return getPreviousAppVerCode() == 0;
    }

    private static final String KEY_LOCKER_OPEN_TIMES = "locker_open_times";

    public long getLockerOpenTimes() {
        return getLong2(KEY_LOCKER_OPEN_TIMES, 0L);
    }

    public void setLockerOpenTimes(long value) {
        putLong(KEY_LOCKER_OPEN_TIMES, value);
    }

    private static final String KEY_SCREEN_LIGHT_COUNT = "screen_light_count";

    public void incrementScreenLightCount() {
        // Reads through getInt2 and writes through putInt, starting from 0; two calls on a clean
        // store leave 2.
        int t = getScreenLightCount();
        t++;
        putInt(KEY_SCREEN_LIGHT_COUNT, t);
    }

    public int getScreenLightCount() {
        return getInt2(KEY_SCREEN_LIGHT_COUNT, 0);
    }

    private static final String KEY_SERVICE_KILL_NUMBER = "service_kill_number";

    public void setServiceKillNumber(int value) {
        putInt(KEY_SERVICE_KILL_NUMBER, value);
    }

    public int getServiceKillNumber() {
        return getInt2(KEY_SERVICE_KILL_NUMBER, 0);
    }

    private static final String KEY_SERVICE_KILL_FALG = "service_kill_falg";

    public void setServiceKillFlag(int value) {
        putInt(KEY_SERVICE_KILL_FALG, value);
    }

    public int getServiceKillFlag() {
        return getInt2(KEY_SERVICE_KILL_FALG, 0);
    }

    private static final String KEY_LOCKER_BOOT_START_TAG = "locker_boot_start_tag";

    public void setLockerBootStartTag(long value) {
        putLong(KEY_LOCKER_BOOT_START_TAG, value);
    }

    public long getLockerBootStartTag() {
        return getLong2(KEY_LOCKER_BOOT_START_TAG, 0);
    }

    private static final String KEY_FEEDBACK_SELECT_CONTACT_KEY = "feedback_Select_Contact_Key";

    public void setFeedbackSelectContactKey(String value) {
        putString(KEY_FEEDBACK_SELECT_CONTACT_KEY, value);
    }

    public String getFeedbackSelectContactKey() {
        return getString2(KEY_FEEDBACK_SELECT_CONTACT_KEY, "");
    }

    private static final String KEY_FEEDBACK_SELECT_CONTACT_VALUE = "feedback_Select_Contact_Value";

    public void setFeedbackSelectContactValue(String value) {
        putString(KEY_FEEDBACK_SELECT_CONTACT_VALUE, value);
    }

    public String getFeedbackSelectContactValue() {
        return getString2(KEY_FEEDBACK_SELECT_CONTACT_VALUE, "");
    }

    private static final String KEY_LOCKER_FIRST_START_FLAG = "lock_enable_first_start_flag";

    public boolean isFirstStartFlag() {
        // Defaults to true until setFirstStartFlag(false) is stored.
        return getBoolean2(KEY_LOCKER_FIRST_START_FLAG, true);
    }

    public void setFirstStartFlag(boolean value) {
        putBoolean(KEY_LOCKER_FIRST_START_FLAG, value);
    }

    private static final String KEY_LIVE_LOCK_SCREEN_MODE = "live_lock_screen_mode";

    public void setLiveLockScreenMode(int value) {
        putInt(KEY_LIVE_LOCK_SCREEN_MODE, value);
    }

    public int getLiveLockScreenMode() {
        return getInt2(KEY_LIVE_LOCK_SCREEN_MODE, 0);
    }

    private static final String COLOR_CUSTOM = "message_style_color";

    public int getMessageStyleColor() {
        return getInt2(COLOR_CUSTOM, 0);
    }

    private static final String ALPHA_CUSTOM = "message_style_alpha";

    public int getMessageStyleAlpha() {
        // Defaults to 0xdb (219) rather than 0 when nothing is stored.
        return getInt2(ALPHA_CUSTOM, 0xdb);
    }

    private static final String KEY_LOCKER_DATA_TIME = "locker_data_time";

    public void setLockerDataTime(long value) {
        putLong(KEY_LOCKER_DATA_TIME, value);
    }

    public long getLockerDataTime() {
        return getLong2(KEY_LOCKER_DATA_TIME, 0);
    }

    private static final String KEY_LOCKER_WLAN_RX = "locker_wlan_rx";

    /**
     * The four traffic values are ints defaulting to 0, unlike locker_data_time above, which is a
     * long.
     */
    public int getLockerWlanRx() {
        return getInt2(KEY_LOCKER_WLAN_RX, 0);
    }

    public void setLockerWlanRx(int value) {
        putInt(KEY_LOCKER_WLAN_RX, value);
    }

    private static final String KEY_LOCKER_TOTAL_RX = "locker_total_rx";

    public int getLockerTotalRx() {
        return getInt2(KEY_LOCKER_TOTAL_RX, 0);
    }

    public void setLockerTotalRx(int value) {
        putInt(KEY_LOCKER_TOTAL_RX, value);
    }

    private static final String KEY_LOCKER_WLAN_TX = "locker_wlan_tx";

    public int getLockerWlanTx() {
        return getInt2(KEY_LOCKER_WLAN_TX, 0);
    }

    public void setLockerWlanTx(int value) {
        putInt(KEY_LOCKER_WLAN_TX, value);
    }

    private static final String KEY_LOCKER_TOTAL_TX = "locker_total_tx";

    public int getLockerTotalTx() {
        return getInt2(KEY_LOCKER_TOTAL_TX, 0);
    }

    public void setLockerTotalTx(int value) {
        putInt(KEY_LOCKER_TOTAL_TX, value);
    }

}
